/*
 * Checks how images named in a section are put into the page the reader draws, using a config file
 * that lists some of them. pic.png is listed and stored encoded, gone.png is listed but has no
 * file, and free.png is not listed. The test expects the first to be inlined as a base64 data URI,
 * the second pointed at its deshref path, and the third left as it was but wrapped in a center
 * element. The reader is opened twice with the same state, and both opens must give the same page.
 */
package com.bravano.vvportal.epubx.pretreat;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.epubx.activity.EPubX2Activity;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.shcishu.avctTN.R;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listedImagesAreInlinedFromEncodedFiles() throws Exception {
        File book = ReaderFixture.book(folder, new String[]{"One", "<img src=\"pic.png\"/><img src=\"gone.png\"/><img src=\"free.png\"/>"});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[44]); // readImageFile skips a header as long as its marker string
        // The PNG is a 6 by 2 image, and the test checks the decoded bitmap against those sizes.
        ImageIO.write(new BufferedImage(6, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        byte[] data = out.toByteArray();
        // XOR with 0x99 over every byte, header included, is the encoding the reader must undo for
        // the inlined image to decode.
        for (int i = 0; i < data.length; i++) data[i] ^= 0x99;
        File images = new File(book.getPath() + "bookdata/OEBPS/images");
        images.mkdirs();
        Files.write(new File(images, "pic.png").toPath(), data);
        File config = folder.newFile("config.json");
        Files.write(config.toPath(), ("{\"img\":[{\"href\":\"pic.png\",\"deshref\":\"img/pic.png\",\"width\":6,\"height\":2},"
                + "{\"href\":\"gone.png\",\"deshref\":\"img/gone.png\",\"width\":1,\"height\":1}]}").getBytes());
        EpubState state = ReaderFixture.state(book, 5);
        // The config is passed through the state, so the reader learns which images are listed
        // only from this path.
        state.configPath = config.getPath();

        for (int open = 1; open <= 2; open++) { // the second open finds the book extracted
            ActivityController<EPubX2Activity> reader = ReaderFixture.launch(state);

            // The page HTML is read from the last loadDataWithBaseURL call on the drawing WebView.
            String html = shadowOf((WebView) reader.get().findViewById(R.id.draw_webview2)).getLastLoadDataWithBaseURL().data;
            Elements img = Jsoup.parse(html).select("img");
            String src = img.get(0).attr("src");
            assertTrue(src, src.startsWith("data:image/jpeg;base64,"));
            // 23 is the length of "data:image/jpeg;base64,", so only the base64 body is decoded.
            Bitmap bitmap = HtmlPretreatment.decodeBase64Bitmap(src.substring(23));
            assertEquals(6, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
            assertTrue(img.get(1).attr("src").endsWith("/img/gone.png"));
            assertEquals("free.png", img.get(2).attr("src"));
            assertEquals("center", img.get(2).parent().tagName());
            // Closing the reader lets the second pass launch a fresh activity on the book that is
            // now extracted.
            ReaderFixture.close(reader);
        }
    }
}
