/*
 * Opens an EPUB through the EPUBNativeClass bindings and turns its sections into HTML that a
 * WebView can display. openBook must run first. It sets the decryption key, the page config path
 * and the cache directory, extracts the archive beside the book to find baseUrl, opens the book
 * natively and caches its table of contents. getSectionHtml and getHtmlFromFile then decrypt the
 * raw bytes, or decode them as UTF-8. They pass the result to HtmlPretreatment.preprocessHtml
 * along with baseUrl, cacheDir, the lazily loaded page config and the layout flags. Navigation and
 * metadata queries go to the native side, and close clears the Java state before freeing the
 * native book.
 */
package com.bravano.vvportal.epubx.reader;

import android.annotation.SuppressLint;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.epubx.pretreat.HtmlPretreatment;
import com.bravano.vvportal.util.TextCleaner;
import com.stsepub.Book;
import com.stsepub.EPUBNativeClass;
import com.stsepub.EpubToc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

@SuppressLint({"NewApi","SetJavaScriptEnabled"})
public class EpubDocument {

    public String bookPath = "";
    private String baseUrl = "";
    private String cacheDir = "";
    private int pageWidth = 0;
    private int pageHeight = 0;
    private boolean isFixed = false; //是否为固定布局
    private ArrayList<EpubToc> tocList = null;
    private String decryptKey = "";
    private String configPath = "";
    // Parsed from configPath on the first section request and reused until reset sets it back to
    // null.
    private JSONObject pageConfig = null;
    private String extractDir = "";
    private String viewportMeta = "<meta name=\"viewport\" content=\"width=device-width,user-scalable=no\" />\r\n";
    private String scriptTags = "<script src = \"file:///android_asset/zepto.js\"></script>\r\n" +
            "<script src = \"file:///android_asset/fx.js\"></script>\r\n";
    private String headTags = scriptTags + "<script src = \"file:///android_asset/epubStyle.js\"></script>";

    // The native document instance is created here, once per EpubDocument. pageWidth and
    // pageHeight are handed to preprocessHtml for every section.
    public EpubDocument(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        EPUBNativeClass.CreateStsEpubDocInstance();
    }

    //epub解析
    private void extractEpub(String epubPath, boolean isEpubFixed) {
        // The folder name is appended to epubPath as plain text, so /books/a.epub extracts into
        // /books/a.epubbookdata/.
        String output = epubPath + "bookdata/";

        extractDir = output;

        File outputDir = new File(output);
        if (outputDir != null && !outputDir.exists()) {
            outputDir.mkdirs();
        }

        byte[] buffer = new byte[4096];
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(epubPath)))) {

            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                String zipEntryName = entry.getName();
                File outFile = new File(output + zipEntryName);
                // 跳过解压目录之外的条目
                if (!outFile.getCanonicalPath().startsWith(new File(output).getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }
                // Files already present are never rewritten; they only serve to find baseUrl. As
                // when they are written, "container" and "toc" (exact base names) are skipped.
                if (outFile != null && outFile.exists()) {
                    // A fixed-layout book keeps its pages on disk, so reopening it keeps isFixed.
                    this.isFixed = isEpubFixed;
                    // 已解压过的文件只用于确定baseUrl
                    String fileBaseName = getFileBaseName(outFile.getPath());
                    if ((outFile.getName().endsWith(".htm") || outFile.getName().endsWith(".html") || outFile.getName().endsWith(".xml") || outFile.getName().endsWith(".xhtml"))
                            && !fileBaseName.equals("container") && !fileBaseName.equals("toc") && baseUrl.isEmpty()) {
                        int index = zipEntryName.lastIndexOf('/');
                        if (index != -1) {
                            baseUrl = "file://" + output + zipEntryName.substring(0, index) + "/";
                        } else {
                            baseUrl = "file://" + output;
                        }
                    }
                } else {
                    if (entry.isDirectory()) {
                        outFile.mkdirs();
                    } else {
                        File file = outFile.getParentFile();
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        // Opening the stream creates or truncates the file before its type is
                        // checked, so every non-directory entry reaches disk at least briefly.
                        FileOutputStream fos = new FileOutputStream(outFile);
                        // Suffixes are matched case-sensitively. A file named CH1.HTML therefore
                        // falls through to the plain copy branch below.
                        if (outFile.getName().endsWith(".htm") || outFile.getName().endsWith(".html")||outFile.getName().endsWith(".xml") || outFile.getName().endsWith(".xhtml")) {
                            // 处理html/xhtml/xml页面, container和toc原样写出
                            String fileBaseName = getFileBaseName(outFile.getPath());
                            // The exact base name, so "toc.xhtml" matches but "mytoc.xhtml" does not.
                            if (fileBaseName.equals("container") || fileBaseName.equals("toc")) {
                                int length;
                                while ((length = zis.read(buffer)) > 0) {
                                    fos.write(buffer, 0, length);
                                }
                            } else {
                                // baseUrl comes from the first page entry in archive order that is
                                // neither container nor toc. Later pages in other folders do not
                                // change it.
                                int rateIndex = zipEntryName.lastIndexOf('/');
                                if (baseUrl.isEmpty()) {
                                    if (rateIndex != -1) {
                                        baseUrl = "file://" + output + zipEntryName.substring(0, rateIndex) + "/";
                                    } else {
                                        baseUrl = "file://" + output;
                                    }
                                }

                                // 固定布局
                                if (isEpubFixed) {
                                    // isFixed is set when a page of a fixed-layout book is
                                    // written, or above when the book was extracted before.
                                    this.isFixed = isEpubFixed;
                                    int length;
                                    while ((length = zis.read(buffer)) > 0) {
                                        fos.write(buffer, 0, length);
                                    }
                                } else {
                                    // For a reflowable book, the page file that the open stream
                                    // just created is deleted. The extraction folder therefore
                                    // holds no page files, and each reopening passes through this
                                    // branch again. getSectionHtml reads page text through
                                    // EPUBNativeClass.
                                    if (outFile != null && outFile.exists()) {
                                        outFile.delete();
                                    }
                                }
                            }
                        } else {
                            int length;
                            while ((length = zis.read(buffer)) > 0) {
                                fos.write(buffer, 0, length);
                            }
                        }
                        fos.flush();
                        fos.close();
                    }
                }
                zis.closeEntry();
            }
        } catch (IOException ioe) {
            // An I/O error ends extraction at the current entry. Entries already written stay on
            // disk, and baseUrl keeps whatever value was found so far.
            ioe.printStackTrace();
        }

    }

    // Returns the text between the last slash and the last dot, so /x/OEBPS/toc.xhtml gives toc. A
    // dot that comes before the last slash is ignored, so a.b/c gives c. A name with neither a
    // slash nor a dot gives an empty string.
    private static String getFileBaseName(String fileName) {
        // get file name without path information
        int beginPos = fileName.lastIndexOf("/");
        int endPos = fileName.lastIndexOf(".");

        if (beginPos > endPos) {
            endPos = -1;
        }

        if (beginPos != -1 && endPos != -1) {
            return fileName.substring(beginPos + 1, endPos);
        } else if (beginPos == -1 && endPos != -1) {
            return fileName.substring(0, endPos);   // URL: abc.OBS.html
        } else if (beginPos != -1 && endPos == -1) {
            return fileName.substring(beginPos + 1, fileName.length()); // URL: abc.htm/how.to.do
        }

        return "";
    }

    // Scans the table of contents that openBook caches only when the native open succeeds. Among
    // entries whose m_nChapter equals chapterNum, a cleaned title longer than 30 characters is cut
    // to its first 30 and returned at once. Otherwise the last non-empty match wins, and no match
    // gives an empty string.
    public String getChapterTitle(int chapterNum){
        String chapterTitle = "";
        for(int i = 0; i < tocList.size(); i++){
            EpubToc epubToc = tocList.get(i);
            int index = epubToc.m_nChapter;
            String chapter = "";
            if(index == chapterNum){
                if (epubToc.m_text != null && !epubToc.m_text.isEmpty()) {
                    chapter = epubToc.m_text.trim();
                    chapter = TextCleaner.clean(chapter);
                    if(chapter.length() > 30) {
                        return chapter.substring(0, 30);
                    } else {
                        chapterTitle = chapter;
                    }
                }
            }
        }
        return chapterTitle;
    }

    // Synchronized on this document together with getHtmlFromFile. pSec goes to the native reader
    // unchanged; WebPaginator passes its zero-based index plus one. A null buffer returns an empty
    // string without any preprocessing.
    public synchronized String getSectionHtml(int pSec, boolean isLand, boolean localFiles, String highlightText) {
        String html = "";

        byte[] fileBuf = EPUBNativeClass.getHtmlContent(pSec);
        if (fileBuf != null) {
            if (!decryptKey.isEmpty()) {
                // The key given to the decryptor is decryptKey written twice in a row.
                html = StsFSCNativeClass.SimpleDataDeCrypt2(fileBuf, fileBuf.length, decryptKey + decryptKey);
            } else {
                try {
                    html = new String(fileBuf,"UTF-8");
                } catch (UnsupportedEncodingException pE) {
                    pE.printStackTrace();
                    html = "";
                }
            }

            int direction = getReadDirection();
            // Two separate layout flags are passed on: isFixed, which comes from the caller's flag
            // during extraction, and the native rendition flag. They come from different sources
            // and can disagree.
            boolean fixedLayout = isFixedLayout();
            // pageConfig is read once per opened book. reset nulls it and empties configPath, so
            // it is not loaded again until openBook supplies a path.
            if(!configPath.isEmpty() && pageConfig == null) {
                pageConfig = HtmlPretreatment.readJsonFile(configPath);
            }
            html = HtmlPretreatment.preprocessHtml(baseUrl, cacheDir, html, pageConfig, isFixed, isLand, pageWidth, pageHeight, direction, fixedLayout, localFiles, highlightText);

        }

        return html;
    }

    // Runs the same decode and preprocess steps as getSectionHtml, but takes its bytes from a file
    // path. A read failure leaves the buffer null, and the method returns an empty string.
    public synchronized String getHtmlFromFile(String path, boolean isLand, boolean localFiles, String highlightText) {
        String html = "";

        byte[] fileBuf = null;
        try {
            fileBuf = HtmlPretreatment.readFileBytes(path);
        } catch (IOException pE) {
            pE.printStackTrace();
        }
        if (fileBuf != null) {
            if (!decryptKey.isEmpty()) {
                html = StsFSCNativeClass.SimpleDataDeCrypt2(fileBuf, fileBuf.length, decryptKey + decryptKey);
            } else {
                try {
                    html = new String(fileBuf,"UTF-8");
                } catch (UnsupportedEncodingException pE) {
                    pE.printStackTrace();
                    html = "";
                }
            }

            int direction = getReadDirection();
            boolean fixedLayout = isFixedLayout();
            if(!configPath.isEmpty() && pageConfig == null) {
                pageConfig = HtmlPretreatment.readJsonFile(configPath);
            }
            html = HtmlPretreatment.preprocessHtml(baseUrl, cacheDir, html, pageConfig, isFixed, isLand, pageWidth, pageHeight, direction, fixedLayout, localFiles, highlightText);

        }

        return html;
    }

    // Asks the native side again on every call. openBook keeps one result in tocList for use by
    // getChapterTitle.
    public ArrayList<EpubToc> getTocList() {
        return EPUBNativeClass.getEpubTocList();
    }

    public void setSectionPath(String pTocRelPath) {
        EPUBNativeClass.setEpubSectionNumByPath(pTocRelPath);
    }

    // Order matters here. The key, config path and cache directory are set before any section is
    // fetched, and extraction runs before the native open so that baseUrl and isFixed are ready.
    // Extraction still happens if the native open then fails; in that case tocList keeps its old
    // value and false is returned.
    public boolean openBook(String localStorePath, String pPageConfigJson, String cacheDir, String decryptKeyTail, boolean isFixedLayout){
        // The caller's tail is appended to a fixed prefix to form the key that every decrypting
        // read uses.
        decryptKey = "KEY_PREFIX_PLACEHOLDER" + decryptKeyTail;
        configPath = pPageConfigJson;
        // A slash is appended, so /data/cache becomes /data/cache/ before it is passed to
        // preprocessHtml.
        this.cacheDir = cacheDir+"/";
        extractEpub(localStorePath, isFixedLayout);
        boolean isDone = EPUBNativeClass.openEpubFile( localStorePath );
        if(isDone){
            tocList = getTocList();
        }
        return isDone;
    }

    /**
     * 获取解密后的原始HTML文本(不包含style和js的注入)
     * @param sectionNum 章节号
     * @return 章节的原始HTML文本
     */
    public String getDecryptedSection(int sectionNum){
        String html = "";
        byte[] fileBuf = EPUBNativeClass.getHtmlContent( sectionNum );

        if (fileBuf != null && fileBuf.length > 0) {
            if (!decryptKey.isEmpty()) {
                html = StsFSCNativeClass.SimpleDataDeCrypt2(fileBuf, fileBuf.length, decryptKey + decryptKey);
            }
        }
        return html;
    }

    /**
     * 获取书本是否有音频
     */
    public boolean hasAudioContent(){
        return EPUBNativeClass.hasAudio();
    }

    /**
     * 跳转章节
     * @param pSecNum 章节索引
     * @return 章节路径
     */
    public String gotoSection(int pSecNum){
        EPUBNativeClass.setEpubSectionNum( pSecNum );
        return EPUBNativeClass.getEpubSectionPath();
    }

    /**
     * 获取书本是否有视频
     */
    public boolean hasVideoContent(){
        return EPUBNativeClass.hasVideo();
    }

    /**
     *  获得当前阅读的章节CHAPTER
     * @return 当前阅读的章节索引
     */
    public int getSectionNum(){
        return EPUBNativeClass.getEpubSectionNum();
    }

    /**
     * 获取页面方向（RTL/LTR）
     */
    public int getReadDirection() {
        return EPUBNativeClass.getReadDirection();
    }

    /**
     * 获取布局的方式（reflowable/rendition）
     */
    public boolean isFixedLayout() {
        return EPUBNativeClass.isRenditionLayout();
    }

    /**
     * 获取正文的总章节
     * @return the section number
     */
    public int getSectionSum(){
        return EPUBNativeClass.getEpubSectionSum();
    }

    /***
     * 获取缓存文件地址
     * @return 缓存地址
     */
    public String getCacheDir() { return cacheDir; }

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<String> getSectionPaths() {
        // A fresh Book object is built on each call and dropped once its paths have been read.
        Book book = new Book();
        return  book.getSectionPaths();
    }

    // 初始化变量
    public void reset() {
        // Clears the per-book Java state and empties tocList in place. The native book stays open
        // until close calls freeEpub.
        extractDir = "";
        cacheDir = "";
        isFixed = false;
        scriptTags = "";
        headTags = "";
        if (tocList != null && !tocList.isEmpty()) {
            tocList.clear();
        }
        if(pageConfig != null) {
            pageConfig = null;
        }
        configPath = "";
    }

    // The Java state is cleared first, then the native book is freed.
    public void close(){
        reset();
        EPUBNativeClass.freeEpub();
    }

}
