// Stand-in for the native EPUB library (JNI). It reads the EPUB with java.util.zip and the JDK XML
// parser and keeps one open book as static state, as the library does. A nav document that the spine
// lists is a section (the reader gets it encrypted), so such a book opens with empty contents.
package com.stsepub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/** Opens an EPUB (container.xml, OPF manifest and spine, NCX or nav TOC); sections are 1-based. */
public class EPUBNativeClass {
    private static final String OPS_NS = "http://www.idpf.org/2007/ops";
    private static ZipFile zip;
    private static ArrayList<String> spine = new ArrayList<>();
    private static ArrayList<EpubToc> toc = new ArrayList<>();
    private static int current;
    private static int direction = 1;
    private static boolean fixed, audio, video;

    public static void CreateStsEpubDocInstance() {
        freeEpub();
    }

    public static boolean openEpubFile(String epubPath) {
        freeEpub();
        try {
            zip = new ZipFile(epubPath);
            String opf = ((Element) parse("META-INF/container.xml").getElementsByTagNameNS("*", "rootfile").item(0)).getAttribute("full-path");
            String dir = dirOf(opf);
            Document doc = parse(opf);
            Map<String, String> hrefs = new HashMap<>();
            String nav = null, ncx = null;
            NodeList items = doc.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                String path = resolve(dir, item.getAttribute("href"));
                String type = item.getAttribute("media-type");
                hrefs.put(item.getAttribute("id"), path);
                audio |= type.startsWith("audio/");
                video |= type.startsWith("video/");
                if (type.equals("application/x-dtbncx+xml")) ncx = path;
                if ((" " + item.getAttribute("properties") + " ").contains(" nav ")) nav = path;
            }
            Element spineEl = (Element) doc.getElementsByTagNameNS("*", "spine").item(0);
            if (hrefs.containsKey(spineEl.getAttribute("toc"))) ncx = hrefs.get(spineEl.getAttribute("toc"));
            NodeList refs = spineEl.getElementsByTagNameNS("*", "itemref");
            for (int i = 0; i < refs.getLength(); i++) {
                Element ref = (Element) refs.item(i);
                if (!"no".equals(ref.getAttribute("linear")) && hrefs.containsKey(ref.getAttribute("idref"))) {
                    spine.add(hrefs.get(ref.getAttribute("idref")));
                }
            }
            NodeList metas = doc.getElementsByTagNameNS("*", "meta");
            for (int i = 0; i < metas.getLength(); i++) {
                Element meta = (Element) metas.item(i);
                String value = meta.getTextContent().trim();
                if (meta.getAttribute("property").equals("rendition:layout")) fixed = value.equals("pre-paginated");
                if (meta.getAttribute("property").equals("rendition:flow") && value.startsWith("scrolled-")) direction = 2;
            }
            if (ncx != null) {
                Node map = parse(ncx).getElementsByTagNameNS("*", "navMap").item(0);
                if (map != null) readNcx(map, 1, dirOf(ncx));
            } else if (nav != null && !spine.contains(nav)) {
                NodeList navs = parse(nav).getElementsByTagNameNS("*", "nav");
                for (int i = 0; i < navs.getLength(); i++) {
                    Element el = (Element) navs.item(i);
                    if ((" " + el.getAttributeNS(OPS_NS, "type") + " ").contains(" toc ")) {
                        Element ol = child(el, "ol");
                        if (ol != null) readNav(ol, 1, dirOf(nav));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            freeEpub();
            return false;
        }
        if (spine.isEmpty()) {
            freeEpub();
            return false;
        }
        current = 1;
        return true;
    }

    public static byte[] getHtmlContent(int sectionNo) {
        if (sectionNo < 1 || sectionNo > spine.size()) return new byte[0];
        try {
            ZipEntry entry = zip.getEntry(spine.get(sectionNo - 1));
            return entry == null ? new byte[0] : read(entry);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static ArrayList<EpubToc> getEpubTocList() {
        return new ArrayList<>(toc);
    }

    public static void setEpubSectionNumByPath(String path) {
        for (int i = 0; i < spine.size(); i++) {
            if (spine.get(i).equals(path) || spine.get(i).endsWith(path)) {
                current = i + 1;
                return;
            }
        }
    }

    public static void setEpubSectionNum(int sectionNo) {
        if (sectionNo >= 1 && sectionNo <= spine.size()) current = sectionNo;
    }

    public static String getEpubSectionPath() {
        return current >= 1 && current <= spine.size() ? spine.get(current - 1) : "";
    }

    public static int getEpubSectionNum() {
        return current;
    }

    public static int getEpubSectionSum() {
        return spine.size();
    }

    public static int getReadDirection() {
        return direction;
    }

    public static boolean isRenditionLayout() {
        return fixed;
    }

    public static boolean hasAudio() {
        return audio;
    }

    public static boolean hasVideo() {
        return video;
    }

    public static void freeEpub() {
        try {
            if (zip != null) zip.close();
        } catch (Exception ignored) {
        }
        zip = null;
        spine = new ArrayList<>();
        toc = new ArrayList<>();
        current = 0;
        direction = 1;
        fixed = audio = video = false;
    }

    static ArrayList<String> sectionPaths() {
        return zip == null ? null : new ArrayList<>(spine);
    }

    private static void readNcx(Node parent, int level, String dir) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!"navPoint".equals(n.getLocalName())) continue;
            Element point = (Element) n;
            Element label = child(point, "navLabel");
            Element text = label == null ? null : child(label, "text");
            Element content = child(point, "content");
            String order = point.getAttribute("playOrder");
            addToc(text == null ? "" : text.getTextContent(), order.isEmpty() ? toc.size() + 1 : Integer.parseInt(order.trim()),
                    content == null ? "" : content.getAttribute("src"), level, dir);
            readNcx(point, level + 1, dir);
        }
    }

    private static void readNav(Element ol, int level, String dir) {
        for (Node n = ol.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!"li".equals(n.getLocalName())) continue;
            Element link = child((Element) n, "a");
            if (link == null) link = child((Element) n, "span");
            addToc(link == null ? "" : link.getTextContent(), toc.size() + 1, link == null ? "" : link.getAttribute("href"), level, dir);
            Element sub = child((Element) n, "ol");
            if (sub != null) readNav(sub, level + 1, dir);
        }
    }

    private static void addToc(String text, int playOrder, String src, int level, String dir) {
        EpubToc entry = new EpubToc();
        entry.m_text = text;
        entry.m_nPlayOrder = playOrder;
        entry.m_nLevel = level;
        entry.m_nChapter = src.isEmpty() ? 0 : spine.indexOf(resolve(dir, src)) + 1;
        toc.add(entry);
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    private static Document parse(String entryName) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // External DTDs are not fetched.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder.parse(new ByteArrayInputStream(read(zip.getEntry(entryName))));
    }

    private static byte[] read(ZipEntry entry) throws Exception {
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int len; (len = in.read(buf)) > 0; ) out.write(buf, 0, len);
            return out.toByteArray();
        }
    }

    private static String dirOf(String path) {
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    // Joins href (without its #fragment, %-escapes decoded) to dir and folds "." and "..".
    private static String resolve(String dir, String href) {
        int hash = href.indexOf('#');
        if (hash >= 0) href = href.substring(0, hash);
        try {
            href = new URI(href).getPath();
        } catch (Exception ignored) {
        }
        ArrayList<String> parts = new ArrayList<>();
        for (String part : (href.startsWith("/") ? href.substring(1) : dir + href).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) parts.remove(parts.size() - 1);
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }
}
