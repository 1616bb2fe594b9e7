/*
 * Rewrites a chapter's HTML for paged or scrolling display, and pulls keyword search results out
 * of it. preprocessHtml parses the chapter with jsoup and runs a fixed sequence over one shared
 * Document. It wraps keyword matches in numbered spans, adds script tags and a generated column
 * style to the head, and sets the viewport meta. It then swaps image sources for inline base64
 * data or prefixed paths taken from a JSON image list, rewrites iframe sources and positions, and
 * finally moves the body into one padded div before serializing. collectSearchResults separately
 * scans element text for the same keyword and builds text snippets whose anchors use the same
 * find-plus-number form as the highlight spans. The remaining helpers read files, decode images
 * and convert bitmaps to base64 for the image step.
 */
package com.bravano.vvportal.epubx.pretreat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;


import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; apart from the compiled pattern it keeps no state between calls, and
 * each highlighting or search call builds its own Counter.
 */
public class HtmlPretreatment {

    /**
     * Matches a backslash, the letter u and exactly four hex digits, capturing the digits as group
     * 1.
     */
    static final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * Returns the rewritten HTML, or an empty string if any step throws, because every exception
     * is caught and only logged. pageWidth and pageHeight feed the column width, the image height
     * cap and the iframe offsets in px. layoutMode chooses the padding, the column gap and the
     * image styling.
     */
    public static String preprocessHtml(String htmlPath, String bookRootPath, String htmlString, org.json.JSONObject json_images, boolean escapeNewline, boolean isLandscape, int pageWidth, int pageHeight, int layoutMode, boolean fixedLayout, boolean hasActivateKey, String searchKey){
//        isLandscape为true表示双页模式
//        layoutMode为1或3时使用分栏样式，其他值为滚动样式
//        htmlPath：章节html所在路径，bookRootPath：图片和iframe的路径前缀
//        htmlString：章节的html内容
//        json_images：图片信息列表
//        searchKey：搜索关键字
        String html = "";
        try {
            // jsoup builds html, head and body elements even for a fragment, so the later
            // doc.head() and doc.body() calls always have elements to work on.
            Document doc = Jsoup.parse(htmlString);

            // searchKey must be non-null; a null throws inside the try, and the method returns "".
            // The empty check also keeps highlightKeywordInText from looping.
            if (!searchKey.isEmpty()) {//搜索关键字不为空
                // Highlighting runs first, on the body's original elements, so the find ids are
                // numbered in the order highlightKeywordInDocumentNodes visits the text, before
                // images and iframes are changed.
                highlightKeywordInDocument(doc, searchKey);
            }
            // The two scripts are loaded from the app's bundled assets and are added to the head,
            // outside the body that buildContentDiv later moves.
            doc.head()
                    .append("<script src = \"file:///android_asset/zepto.js\"></script>\r\n" +
                            "<script src = \"file:///android_asset/epubStyle.js\"></script>");
            insertPageStyle(doc, pageWidth, pageHeight, layoutMode, isLandscape);
            setViewportMeta(doc, fixedLayout);
//            图片的地址和宽高从json中读出
            processImages(doc, htmlPath, bookRootPath, json_images, pageWidth, pageHeight, hasActivateKey, layoutMode, fixedLayout);
            //处理iframe中的相对路径
            rewriteIframes(doc, htmlPath, bookRootPath , pageWidth, pageHeight, isLandscape);
            // buildContentDiv re-serializes the body's current children, so every earlier edit to
            // body elements must already be done when it runs.
            return buildContentDiv(doc, layoutMode, pageWidth, pageHeight);

        } catch (Exception e) {
            Log.i("preTreatment", e.toString());
        }

        return html;
    }

    /**
     * Moves the body's element children into a single div with id epub_content by copying their
     * outer HTML, then empties the body and appends the div's HTML back. Only element children are
     * copied, since children() skips text nodes, so text placed directly under body is not carried
     * over. Returns the whole document, head included, as one string.
     */
    private static String buildContentDiv(Document doc, int layoutMode, int pageWidth, int pageHeight) {
        Element body = doc.body();
        Elements bodyChildNodes = body.children();
        Element div = doc.createElement("div");
        div.attr("id", "epub_content");
        div.append(bodyChildNodes.outerHtml());
        String css = "";
        // layoutMode 1 and 3 get 20px by 12px padding for column pages; any other value gets 22px
        // by 14px padding and an auto height for scrolling.
        if (layoutMode == 1 || layoutMode == 3) {
            css = "padding-top:20px;padding-right:12px;padding-bottom:20px;padding-left:12px;box-sizing:border-box;border:0px solid red;";
        } else {
            css = "padding-top:22px;padding-right:14px;padding-bottom:22px;padding-left:14px;box-sizing:border-box;border:0px solid red;height:auto;";
        }
        div.attr("style", css);
        // The original children are dropped only after their HTML has been copied into div; the
        // body then gets a fixed inline style that allows horizontal panning.
        body.empty();
        body.attr("style", "touch-action:pan-x;width:auto;height:auto;");
        body.append(div.outerHtml());
        return doc.outerHtml();
    }

    /**
     * The column width is a whole page, or half a page in two-page mode, using integer division:
     * pageWidth 1001 with isLandscape gives 500px columns. The height passed on is pageHeight
     * minus 40, which matches the 40px top padding that buildPageStyle puts on html.
     */
    private static void insertPageStyle(Document doc, int pageWidth, int pageHeight, int layoutMode, boolean isLandscape) {
        int colWidth = 0;
        if (isLandscape) {//如果双页
            colWidth += pageWidth / 2;
        } else {
            colWidth += pageWidth;
        }
        String cssStr = "";
        if (layoutMode == 1 || layoutMode == 3) {
            cssStr = buildPageStyle(layoutMode, colWidth, pageHeight - 40);
        } else {
            cssStr = buildPageStyle(layoutMode, colWidth, pageHeight - 40);
        }

        Element styleElement = doc.createElement("style");
        styleElement.append(cssStr);

        doc.head().append(styleElement.outerHtml());
    }

    /**
     * Builds one CSS text for the head. It holds a column layout on the html element, background
     * colors for the search span classes, and fixed rules for table rows, paragraphs under
     * .wf-loading, links and divs. For colWidth 400 and height 960, the html rule sets
     * column-width 400px and height 960px, so content flows into side-by-side columns of that
     * height.
     */
    private static String buildPageStyle(int layoutMode, int colWidth, int height) {
        int columnGap;
        if (layoutMode == 1) {
            columnGap = 0;
        } else {
            columnGap = 20;//列间距
        }
        String cssStr = "";
        // The column gap is 0 only when layoutMode is 1; every other value gets 20px.
        cssStr = "html{padding-top:40px;" + "-webkit-column-gap:" + columnGap + "px;-moz-column-gap:" + columnGap + "px;column-gap:" + columnGap + "px;-webkit-column-width:" + colWidth + "px;-moz-column-width:" + colWidth + "px;column-width:" + colWidth + "px;height:" + (height) + "px;width:100%;box-sizing:border-box;}\r\t";
        // .epubx_search is the class name given to each match span in highlightKeywordInText.
        cssStr = cssStr + ".epubx_search{background:yellow;}\r\t.epubx_search1{background:#FF9933;}\r\t";
        cssStr = cssStr + "table tr{line-height:1rem;font-size:0.4rem;}\r\t";
        cssStr = cssStr + ".wf-loading p{visibility:hidden;}\r\t";
        cssStr = cssStr + "a{word-wrap: break-word;word-break: normal;}\r\t";
        cssStr = cssStr + "div{word-wrap: break-word;word-break: normal;}\r\t";
        return cssStr;
    }

    /**
     * Replaces each backslash, u and four-hex-digit sequence with the single char that hex value
     * gives; for example backslash, u, 0041 becomes A. Text without such sequences comes back
     * unchanged through appendTail.
     */
    public static String decodeUnicodeEscapes(String htmlString) {
        final Matcher matcher = UNICODE_ESCAPE_PATTERN.matcher(htmlString);
        final StringBuffer sb = new StringBuffer(htmlString.length());
        while (matcher.find()) {
            matcher.appendReplacement(sb, Character.toString((char) Integer.parseInt(matcher.group(1), 16)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Wraps the whole snippet in a SearchSpan and colors only the first occurrence of keyword in
     * it, from indexOf to indexOf plus the keyword length, with a light blue foreground. Every
     * snippet built by collectSearchMatches has the keyword inserted into it, so indexOf finds it
     * there.
     */
    public static com.bravano.vvportal.epubx.search.model.SearchSpan highlightSpan(String keyword, String htmlString) {
        int startPos = htmlString.indexOf(keyword);
        com.bravano.vvportal.epubx.search.model.SearchSpan resultSpan = new com.bravano.vvportal.epubx.search.model.SearchSpan(htmlString);
        resultSpan.setSpan(new ForegroundColorSpan(Color.rgb(80, 160, 255)), startPos, (startPos + keyword.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return resultSpan;
    }

    /**
     * Position 1 puts an ellipsis before the text, 2 after it and 3 on both sides; 0 or any other
     * value returns the text as given.
     */
    private static String addEllipsis(int position, String searchResultStr) {
        if (position == 1) {
            searchResultStr = "..." + searchResultStr;
        } else if (position == 2) {
            searchResultStr = searchResultStr + "...";
        } else if (position == 3) {
            searchResultStr = "..." + searchResultStr + "...";
        }
        return searchResultStr;
    }

    /**
     * Appends a SearchResult for each keyword occurrence to searchResultList, scanning the plain
     * text of each direct element child of body in turn. One Counter runs across all the children,
     * so anchor numbers keep rising from one child to the next. An empty keyword adds nothing; a
     * parse failure is logged and leaves the list as filled so far.
     */
    public static void collectSearchResults(ArrayList<com.bravano.vvportal.epubx.search.model.SearchResult> searchResultList, int page, String title, String htmlString, String keyword) {

        if (!keyword.isEmpty()) {
            try {
                Document doc = Jsoup.parse(htmlString);
                Element body = doc.body();
                Elements rootChildren = body.children();
                final Counter counter = new Counter(0);
                for (Element child : rootChildren) {
                    // child.text() joins the element's descendant text with whitespace normalized,
                    // so matches are found in that text and not in the raw markup.
                    collectSearchMatches(searchResultList, page, title, child.text(), keyword, counter);
                }
            } catch (Exception exception) {
                Log.i("mytag1", exception.toString());
            }
        }
    }

    /**
     * Compresses the bitmap as WEBP at quality 100 and returns the bytes as Base64 text;
     * Base64.DEFAULT inserts line breaks into long output. A null bitmap, or a write failure,
     * gives null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads a stored image file in 1024-byte chunks, XORs every byte of each chunk with 0x99
     * through xorBytes, drops a leading header from the first chunk and decodes the rest with
     * BitmapFactory. Returns null when the file cannot be opened or read.
     */
    public static Bitmap readImageFile(File file) {
        Bitmap bitmap = null;
        // 创建FileInputStream对象
        try (FileInputStream fis = new FileInputStream(file)) {
            // 创建一个ByteArrayOutputStream用于缓存文件内容
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int len;
            int index = 0;
            // b is reused across reads; xorBytes changes it in place and returns the same array,
            // and only the first len bytes of it come from the current read.
            while ((len = fis.read(b)) != -1) {

                // The header length is the length of the marker string literal, so the first chunk
                // is kept from that offset up to len, and every later chunk is kept whole from 0
                // to len.
                if (index == 0) {
                    // 第一块解密后跳过文件头
                    b = xorBytes(b);
                    bos.write(b, "BRAVANO_IMAGES_BRAVANO_IMAGES_BRAVANO_IMAGES".length(), len - "BRAVANO_IMAGES_BRAVANO_IMAGES_BRAVANO_IMAGES".length());
                } else {
                    bos.write(xorBytes(b), 0, len);
                }
                index++;
            }
            bos.close();
            byte[] data = bos.toByteArray();
            // BitmapFactory returns null when the remaining bytes do not form a decodable image.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes Base64 text to bytes and then to a Bitmap; BitmapFactory gives null for bytes that
     * are not an image, and malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static Bitmap decodeBase64Bitmap(String base64Image) {
        byte[] decodedByte = Base64.decode(base64Image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * XORs each byte of data with 0x99 in place and returns the same array, so the caller's buffer
     * is changed; applying it twice restores the original bytes.
     */
    protected static byte[] xorBytes(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= 0x99;
        }

        return data;
    }

    /**
     * Returns the file's lines joined with no line separators between them; a missing file gives
     * an empty string. A read error is printed, and whatever was read before it is returned.
     */
    private static String readFileLines(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            if (!file.exists()) {
                return sb.toString();
            }
            reader = new BufferedReader(new FileReader(file));
            String tempString = "";
            //表示以行为单位从文件读取
            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return sb.toString();
    }

    // 以字节为单位读取文件内容
    public static byte[] readFileBytes(String file) throws IOException {
        byte[] buffer = null;
        try {
            File f = new File(file);
            FileInputStream fis = new FileInputStream(f);
            // The buffer is sized from available() and filled by a single read call; a missing
            // file is caught, and null is returned.
            buffer = new byte[fis.available()];

            fis.read(buffer);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Formats the current time in the device's default time zone as year-month-day
     * hour:minute:second on a 24-hour clock.
     */
    public static String currentTimeString() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Returns the parsed JSON object from the image list file, or null when filename is empty,
     * when the file cannot be read or when its text is not a JSON object.
     */
    public static org.json.JSONObject readJsonFile(String filename) {
        org.json.JSONObject json_images = null;
        if (!filename.isEmpty()) {

            try {
                File jsonFile = new File(filename);
                String everything = readFileLines(jsonFile);
                json_images = new org.json.JSONObject(everything);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json_images;
    }

    /**
     * Scans the img array of json_images for an entry whose trimmed href contains the trimmed src,
     * or is contained in it. It copies that entry's deshref, width and height into the returned
     * ImageInfo. With null json_images, an empty array or no match, the ImageInfo comes back as
     * its constructor left it.
     */
    public static ImageInfo findImageInfo(JSONObject json_images, String src) {
        JSONArray imgArray;
        ImageInfo imgInfo = new ImageInfo();
        if (json_images != null) {
            try {
                imgArray = json_images.optJSONArray("img");
                if (imgArray.length() > 0) {
                    for (int k = 0; k < imgArray.length(); k++) {
                        JSONObject image = imgArray.getJSONObject(k);
                        String href = image.getString("href");
                        String desHref = "";
                        int width = 0;
                        int height = 0;
                        // Matching both ways lets a relative src such as ../Images/a.jpg match an
                        // href Images/a.jpg, and the reverse; the first entry in array order that
                        // matches wins.
                        if (src.trim().contains(href.trim()) || href.trim().contains(src.trim())) {
                            desHref = image.getString("deshref");
                            width = image.getInt("width");
                            height = image.getInt("height");
                            imgInfo.set(desHref, width, height);
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return imgInfo;
    }

    /**
     * Points img at the given source and sets sizing styles on it or on its parent. maxPageHeight
     * caps the height. In fixed layout the parent is also offset by a quarter of maxPageHeight
     * from the top and by pageWidth/14 from the left: 710 and 1400 give top 177px and left 100px.
     */
    public static void setImageSource(Element img, int isImageSVG, String imgSrcUrlBase64, int pageWidth, int maxPageHeight, int layoutMode,  boolean fixedLayout) {
        if (fixedLayout) {
            if (isImageSVG == 1) {
                img.attr("xlink:href", imgSrcUrlBase64);
                // SVG images (1) get the source in xlink:href and the size caps on img.parent(). Other
                // images get src and the caps on themselves. fixedLayout takes precedence over
                // layoutMode, and layoutMode values other than 1, 2 and 3 leave the element untouched.
                img.parent().attr("style", "position:relative;width:auto;height:auto;max-width:100%;display:block;max-height:" + maxPageHeight + "px;");
            } else {
                img.attr("src", imgSrcUrlBase64);
                img.attr("style", "position:relative;text-align:center;width:auto;height:auto;max-width:100%;display:block;max-height:" + maxPageHeight + "px;");
                if (img.hasParent()) {
                    // Large screens keep the image's parent at natural size; other screens scale
                    // the parent to half with a WebKit transform.
                    if (com.bravano.vvportal.util.DeviceUtil.isLargeScreen()) {
                        img.parent().attr("style", "width:auto;height:auto;top:" + (maxPageHeight / 4) + "px;left:" + (pageWidth / 14) + "px;");
                    } else {
                        img.parent().attr("style", "-webkit-transform-origin-x:-20px;-webkit-transform:scale(0.5);-webkit-transform-origin(100% 100%);text-align:center;top:" + (maxPageHeight / 4) + "px;left:" + (pageWidth / 14) + "px;");
                    }
                } else {
                    img.attr("style", "width:auto;height:auto;top:" + (maxPageHeight / 4) + "px;left:" + (pageWidth / 14) + "px;");
                }
            }
        } else if (layoutMode == 1 || layoutMode == 3) {
            if (isImageSVG == 1) {
                img.attr("xlink:href", imgSrcUrlBase64);
                img.parent().attr("style", "position:relative;width:auto;height:auto;max-width:100%;display:block;max-height:" + maxPageHeight + "px;");
            } else {
                img.attr("src", imgSrcUrlBase64);

                img.attr("style", "position:relative;text-align:center;width:auto;height:auto;max-width:100%;display:block;max-height:" + maxPageHeight + "px;");
                if (img.hasParent()) {
                    img.parent().attr("style", "width:auto;height:auto;");
                } else {
                    img.attr("style", "width:auto;height:auto;");
                }
            }
        } else if (layoutMode == 2) {
            if (isImageSVG == 1) {
                img.attr("xlink:href", imgSrcUrlBase64);
                img.parent().attr("style", "position:relative;width:auto;height:auto;max-width:100%;display:block;max-height:" + maxPageHeight + "px;");
            } else {
                img.attr("src", imgSrcUrlBase64);
                img.attr("style", "position:relative;text-align:center;max-width:100%;display:block;max-height:" + maxPageHeight + "px;");
                if (img.hasParent()) {
                    img.parent().attr("style", "width:auto;height:auto;");
                } else {
                    img.attr("style", "width:auto;height:auto;");
                }
            }
        }
    }

    private static void setViewportMeta(Document doc, boolean fixedLayout) {
        Elements metas = doc.getElementsByTag("meta");
        // A viewport meta is added only when the document has no meta at all. If other metas exist
        // without a viewport, none is added. An existing viewport is rewritten only while
        // fixedLayout is set.
        if (metas.size() == 0) {  //当meta为0时表示没有meta，否则表示有meta
            doc.head().append("<meta name=\"viewport\" content=\"width=device-width,height=device-height,user-scalable=no\" />\r\n");

        } else {
            // Every meta named viewport is rewritten, not only the first, pinning the scale at 1.
            for (Element meta : metas) {
                if (meta.attr("name").equals("viewport") && fixedLayout) {
                    meta.attr("content", "width=device-width,height=device-height,initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no");    //设置网页元素的内容属性
                }
            }
        }
    }

    /**
     * Starts one Counter at 0 for the document and walks the body's element children; an exception
     * is logged and leaves the document changed only as far as the walk got.
     */
    public static void highlightKeywordInDocument(Document doc, String keyword) {
        try {
            Element body = doc.body();
            Elements rootChildren = body.children();
            final Counter counter = new Counter(0);
            highlightKeywordInDocumentNodes(doc, rootChildren, counter, keyword);
        } catch (Exception exception) {
            Log.i("insertAltTreatment", exception.toString());
        }
    }

    /**
     * Returns s with each non-overlapping occurrence of keyword replaced by a span of class
     * epubx_search whose id is find plus the current counter, advancing the counter once per span.
     * For s abcab, keyword ab and counter 0, the result is span find0, then c, then span find1,
     * and the counter ends at 2. Text without the keyword is returned unchanged.
     */
    private static String highlightKeywordInText(Document doc, String keyword, Counter counter, String s) {
        if (s.isEmpty()) return "";

        String result = "";
        int startPos = s.indexOf(keyword);
        while (startPos != -1) {
            Element searchResultSpan = doc.createElement("span");
            searchResultSpan.attr("id", "find" + counter.value);
            // text() stores the keyword as a text node, so outerHtml escapes characters such as <
            // in it.
            searchResultSpan.text(keyword);
            searchResultSpan.addClass("epubx_search");
            result += (s.substring(0, startPos));  //关键字前面的文字
            result += searchResultSpan.outerHtml();  //关键字为着色的span标签字符串
            counter.value++;
            s = s.substring(startPos + keyword.length(), s.length());  //关键字后面剩余的部分
            startPos = s.indexOf(keyword);  //本段内还有关键字就继续，没有就返回
        }
        return (result + s);
    }

    /**
     * Handles SVG image elements before img elements; both go through the same per-element
     * routine, which tells them apart by whether xlink:href is set.
     */
    private static void processImages(Document doc, String htmlPath, String jsonImagePre, org.json.JSONObject json_images, int pageWidth, int pageHeight, boolean hasActivateKey, int layoutMode,  boolean fixedLayout) {
        //SVG中的image元素
        Elements imgSVGElements = doc.getElementsByTag("image");
        processImageElements(imgSVGElements, htmlPath, jsonImagePre, json_images, pageWidth, pageHeight, hasActivateKey, layoutMode, fixedLayout);
        //img元素
        Elements imgElements = doc.getElementsByTag("img");
        processImageElements(imgElements, htmlPath, jsonImagePre, json_images, pageWidth, pageHeight, hasActivateKey, layoutMode,  fixedLayout);
    }

    /**
     * For each element it finds the matching image list entry and then sets the source in one of
     * three ways. With hasActivateKey it uses a generated bitmap. Otherwise it uses a decoded
     * local file or a prefixed path. When nothing matches, it only caps the height.
     */
    private static void processImageElements(Elements imgElements, String htmlPath, String jsonImagePre, org.json.JSONObject json_images, int pageWidth, int pageHeight, boolean hasActivateKey, int layoutMode,  boolean fixedLayout) {
        for (Element imgElement : imgElements) {
//            标准中image是SVG,img是JPG类型等。
            String keySrc = "";
            int isImageSVG = 1;    //1代表SVG的image，2代表img
            // The height cap is pageHeight minus 112, times 0.8, truncated: pageHeight 1000 gives
            // 888 times 0.8, which is 710px.
            int maxPageHeight = (int) ((pageHeight - 66 - 46) * 0.8);
            // An element with xlink:href counts as SVG (1) even if its tag is img; otherwise its
            // src is used and it counts as img (2).
            keySrc = imgElement.attr("xlink:href");
            if (keySrc.isEmpty()) {
                keySrc = imgElement.attr("src");
                isImageSVG = 2;
            }
            try {
                // URLDecoder turns %20 and + into spaces so the src can match hrefs in the image
                // list; on UnsupportedEncodingException the raw value is kept.
                keySrc = URLDecoder.decode(keySrc, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ImageInfo image_i = findImageInfo(json_images, keySrc);
            // With hasActivateKey set, the image becomes a new bitmap of the recorded width and
            // height with nothing drawn into it; an entry with zero width or height leaves the
            // element as it is.
            if (hasActivateKey) {
                //                处理尺寸为0的情况
                if (image_i.width != 0 && image_i.height != 0) {
                    Bitmap b = Bitmap.createBitmap(image_i.width, image_i.height, Bitmap.Config.ARGB_4444);//arg1:width,arg2:height,arg3:config
                    String base_64_img = bitmapToBase64(b);
                    setImageSource(imgElement, isImageSVG, "data:image/jpeg;base64," + base_64_img, pageWidth, maxPageHeight, layoutMode, fixedLayout);
                }
            } else {
                if (!image_i.desHref.isEmpty()) {
                    String imageDesSrc = image_i.desHref;
                    imageDesSrc = FileNameEncoder.encode(imageDesSrc.substring(imageDesSrc.lastIndexOf("/") + 1));
                    String newPath = htmlPath.replace("file://", "") + "images/" + imageDesSrc;
                    String imageSrc = jsonImagePre + image_i.desHref;
                    File f = new File(newPath);
                    // A local copy is decoded and inlined as base64; without one, the source
                    // becomes jsonImagePre followed by the full deshref.
                    if (f.exists()) {
                        Bitmap b = readImageFile(f);
                        String base_64_img = bitmapToBase64(b);
                        setImageSource(imgElement, isImageSVG, "data:image/jpeg;base64," + base_64_img, pageWidth, maxPageHeight, layoutMode, fixedLayout);
                    } else {
                        setImageSource(imgElement, isImageSVG, imageSrc, pageWidth, maxPageHeight, layoutMode, fixedLayout);
                    }
                    // Only img-type elements are centered by wrapping; SVG image elements stay
                    // inside their svg parent.
                    if (isImageSVG == 2) {
                        imgElement.wrap("<center></center>");
                    }
                } else {
                    // No list entry matched, so the source is left as written and only the height
                    // cap is applied.
                    if (isImageSVG == 1) {
                        imgElement.parent().attr("style", "max-width:100%;display:block;max-height:" + maxPageHeight + "px;");
                    } else {
                        imgElement.attr("style", "max-width:100%;display:block;max-height:" + maxPageHeight + "px;");
                        imgElement.wrap("<center></center>");
                    }
                }
            }
        }
    }

    /**
     * Prefixes every iframe's src and rebuilds its inline style with fixed offsets, a relative
     * position and no frame border.
     */
    private static void rewriteIframes(Document doc, String htmlPath, String bookRootPath, int pageWidth, int pageHeight, boolean isLandscape) {
        Elements iframeElements = doc.getElementsByTag("iframe");
        if (iframeElements.size() != 0) {
            // bookRootPath gains the part of htmlPath from the first OEBPS, or else from OPS,
            // onward. A prefix /book/ with htmlPath /x/OEBPS/Text/c.html gives
            // /book/OEBPS/Text/c.html. Without either folder name the prefix stays as passed.
            if (htmlPath.contains("OEBPS")) {
                bookRootPath += (htmlPath.substring(htmlPath.indexOf("OEBPS"))) ;
            } else if (htmlPath.contains("OPS")) {
                bookRootPath += (htmlPath.substring(htmlPath.indexOf("OPS")));
            }
        }
        for (Element iframeElement : iframeElements) {
            iframeElement.attr("src", bookRootPath+iframeElement.attr("src"));
            String cssStr = iframeElement.attr("style");
            String[] comStrings = cssStr.split(";");
            String newCssStr = "";
            // Each semicolon-separated declaration is kept or replaced and then ended with a
            // semicolon again, so an iframe with no style ends up with just a semicolon before any
            // scale rule.
            for (int j = 0; j < comStrings.length; j++) {
                String comStr = comStrings[j];
                // Any declaration whose text contains top: is replaced by (pageHeight - 40) / 4 px
                // in both page modes: pageHeight 1040 gives top:250px.
                if (comStr.contains("top:")) {
                    if (isLandscape) {
                        newCssStr += ("top:" + (pageHeight - 40) / 4 + "px");
                    } else {
                        newCssStr += ("top:" + (pageHeight - 40) / 4 + "px");
                    }
                } else if (comStr.contains("left:")) {
                    // The left offset is pageWidth/6 in two-page mode and pageWidth/14 otherwise:
                    // width 1400 gives 233px or 100px.
                    if (isLandscape) {
                        newCssStr += ("left:" + pageWidth / 6 + "px");
                    } else {
                        newCssStr += ("left:" + pageWidth / 14 + "px");
                    }
                } else if (comStr.contains("position:")) {
                    // Any position declaration becomes position:relative, whatever value it had.
                    newCssStr += ("position:relative");
                } else {
                    newCssStr += comStr;
                }
                newCssStr = newCssStr + ";";
            }
            // Small screens get a half-size WebKit scale appended after the offsets, like the
            // fixed-layout image parents in setImageSource.
            if (!com.bravano.vvportal.util.DeviceUtil.isLargeScreen()) {
                newCssStr = newCssStr + "-webkit-transform-origin-x:-0.6rem;-webkit-transform:scale(0.5,0.5);";
            }
            iframeElement.attr("style", "");
            iframeElement.attr("style", newCssStr);
            iframeElement.attr("frameborder", "0");
        }
    }

    /**
     * Recurses through elements. An element is rewritten as a whole if it has its own text, or if
     * it has exactly one child node and some text. Otherwise an element with several child nodes
     * is descended into, and one with a single text-less child or none is skipped. The shared
     * counter keeps the ids rising across the recursion.
     */
    private static void highlightKeywordInDocumentNodes(Document doc, Elements nodes, final Counter counter, String keyword) {
        for (Element node : nodes) {
            if ((!node.ownText().isEmpty()) || (node.childNodeSize() == 1 && node.hasText())) {
                // Removing &nbsp; changes the text itself: "a&nbsp;b" becomes "ab", and the
                // rewritten node keeps it that way.
                String s = node.html().replace("&nbsp;", "");
                int len = s.length();
                String ret = "";
                int pos = 0;
                while (pos < len) {
                    // Text outside tags is highlighted, while each tag from '<' through the next
                    // '>' is copied unchanged. A keyword inside an attribute value is therefore
                    // never wrapped. pos counts consumed characters and ends the loop once it
                    // reaches len.
                    int nextTagPos = s.indexOf('<');
                    if (nextTagPos != -1) {
                        String text = s.substring(0, nextTagPos);
                        pos += text.length();
                        ret += highlightKeywordInText(doc, keyword, counter, text);

                        // left starts at the '<', and the tag runs through the first '>' after it.
                        String left = s.substring(nextTagPos);
                        int firstcloseTagPos = left.indexOf('>');
                        String tag = left.substring(0, firstcloseTagPos+1);
                        pos += tag.length();
                        ret += tag;

                        // s continues after the tag, and the scan repeats on the rest.
                        s = left.substring(firstcloseTagPos+1);

                    } else {
                        pos += s.length();
                        ret += highlightKeywordInText(doc, keyword, counter, s);
                    }
                }
                // html(ret) parses the rebuilt string and replaces the node's children, so the
                // inserted spans become real elements.
                node.html(ret);
            } else if (node.childNodeSize() > 1) {
                highlightKeywordInDocumentNodes(doc, node.children(), counter, keyword);
            }
        }
    }

    /**
     * Builds a snippet of about 35 characters around each occurrence of keyword in s and adds a
     * SearchResult for it. The counter advances once per occurrence, so each result's anchor
     * carries the counter value at that occurrence.
     */
    private static void collectSearchMatches(ArrayList<com.bravano.vvportal.epubx.search.model.SearchResult> searchResultList, int page, String title, String s, String keyword, final Counter counter) {
        if (s.isEmpty()) return;

        int startPos = s.indexOf(keyword);
        int length = s.length();
        while (startPos != -1) {
            // For a match after the start of s, remainLength is the context budget: 35 minus the
            // keyword length.
            if (startPos > 0 && startPos < length) {
                int remainLength = 35 - keyword.length();

                // Both ends are a centered window shifted 7 to the right. Keyword length 5,
                // startPos 40 and length 100 give leftPos 32 and rightPos 62: 8 characters before
                // the keyword and 17 after it, with an ellipsis on both sides.
                int leftPos = (startPos - remainLength / 2) + 7;
                int rightPos = (startPos + remainLength / 2) + 7;
                // leftPos never passes startPos, rightPos never cuts into the keyword, and both
                // stay inside s.
                leftPos = leftPos <= 0 ? 0 : Math.min(leftPos, startPos);
                rightPos = rightPos >= length ? length : Math.max(rightPos, startPos + keyword.length());
                String searchResultStr = s.substring(leftPos, startPos) + keyword + s.substring(startPos + keyword.length(), rightPos);
                int ellipsisPosition = 0;
                // An ellipsis marks each side where text was cut: before when leftPos is above 0,
                // after when rightPos is below length.
                if (leftPos > 0 && rightPos == length) {  //末尾的关键字取35字
                    ellipsisPosition = 1;
                    searchResultStr = addEllipsis(ellipsisPosition, searchResultStr);
                } else if (leftPos == 0 && rightPos < length) {  //章节前面的关键字取35字
                    ellipsisPosition = 2;
                    searchResultStr = addEllipsis(ellipsisPosition, searchResultStr);
                } else if (leftPos > 0 && rightPos < length) {  //中间段落的关键字取35字
                    ellipsisPosition = 3;
                    searchResultStr = addEllipsis(ellipsisPosition, searchResultStr);
                }
                com.bravano.vvportal.epubx.search.model.SearchSpan span = highlightSpan(keyword, searchResultStr);
                // The anchor uses the counter before it is advanced at the end of the loop, so the
                // first occurrence gets #find0.
                String spanId = "#find" + counter.value;  //搜索结果跳转的锚点
                com.bravano.vvportal.epubx.search.model.SearchResult searchResult = new com.bravano.vvportal.epubx.search.model.SearchResult(page, title, spanId, span);
                searchResultList.add(searchResult);
            } else if (startPos == 0) {
                // A match at index 0 takes up to 35 characters from the start, or the whole
                // keyword if it is longer, and adds an ellipsis only at the end when s goes on.
                int rightPos = Math.min(Math.max(35, keyword.length()), length);
                String searchResultStr = keyword + s.substring(keyword.length(), rightPos);
                int ellipsisPosition = 0;
                if (rightPos < length) {  //章节前面的关键字取35字
                    ellipsisPosition = 2;
                    searchResultStr = addEllipsis(ellipsisPosition, searchResultStr);
                }
                com.bravano.vvportal.epubx.search.model.SearchSpan span = highlightSpan(keyword, searchResultStr);
                String spanId = "#find" + counter.value;  //搜索结果跳转的锚点
                com.bravano.vvportal.epubx.search.model.SearchResult searchResult = new com.bravano.vvportal.epubx.search.model.SearchResult(page, title, spanId, span);
                searchResultList.add(searchResult);
            }  else if (startPos == length){
                int remainLength = 35 - keyword.length();
                int leftPos = (startPos - remainLength) > 0 ? (startPos - remainLength)  : 0;
                int rightPos2 = (startPos -1) > 0 ? (startPos -1) : 0;
                String searchResultStr =  s.substring(leftPos, rightPos2) + keyword;
                if(leftPos > 0) {
                    int ellipsisPosition = 1;
                    searchResultStr = addEllipsis(ellipsisPosition, searchResultStr);
                }
                com.bravano.vvportal.epubx.search.model.SearchSpan span = highlightSpan(keyword, searchResultStr);
                String spanId = "#find" + counter.value;  //搜索结果跳转的锚点
                com.bravano.vvportal.epubx.search.model.SearchResult searchResult = new com.bravano.vvportal.epubx.search.model.SearchResult(page, title, spanId, span);
                searchResultList.add(searchResult);
            }
            // The counter update and the cut of s happen for every match, whichever branch ran, so
            // the next search starts after the matched keyword and occurrences never overlap.
            counter.value++;
            s = s.substring(startPos + keyword.length(), s.length());
            length = s.length();
            startPos = s.indexOf(keyword);
        }
    }

    // 关键字span的编号计数
    private static class Counter {
        /**
         * A mutable int passed by reference through the recursive calls and loops, so the running
         * span number carries back to each caller.
         */
        private int value;

        private Counter(int value) {
            this.value = value;
        }
    }

}
