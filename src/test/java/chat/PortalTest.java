/*
 * Tests the portal page view. A page from stubs/pages is laid out, its selected link is followed
 * with FIRE, and the next page's image is loaded and painted. page takes the HtmlView as the first
 * item of the current screen's root, and selected reads the run at the view's selected line and
 * item. The other two tests build an HtmlView directly.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ChatCell;
import unnamed.HtmlView;
import unnamed.Line;
import unnamed.TextItem;

public class PortalTest {
    @BeforeClass
    public static void logIn() throws Exception {
        App.startLoggedIn("--pages", "stubs/pages");
    }

    static HtmlView page() {
        return (HtmlView) App.base().root.items.firstElement();
    }

    static TextItem selected() {
        HtmlView v = page();
        return (TextItem) ((Line) v.lines.elementAt(v.selectedLine)).runs.elementAt(v.selectedItem);
    }

    @Test
    public void pageIsLaidOutAndItsLinkFollowed() throws Exception {
        App.press(App.RIGHT_SOFT);
        App.choose(120);
        App.waitForScreen(ChatMidlet.portalScreen);
        App.waitFor(() -> page().selectedLine != -1);
        assertEquals("/page2.html", selected().link);
        App.press(App.FIRE);
        App.waitFor(() -> page().selectedLine != -1 && "/".equals(selected().link));
        assertNotNull(((ChatCell) page().imageCache.get("/pic.png")).icon);
        // the page with its image paints as the canvas paints it
        App.base().paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
        App.press(App.RIGHT_SOFT);
        App.waitForScreen(ChatMidlet.chatRoomScreen);
    }

    @Test
    public void missingImageKeepsItsPlace() throws Exception {
        HtmlView view = new HtmlView(0, 0, 100, 100, "a <img src=\"/none.png\"> b", ChatMidlet.portalScreen);
        TextItem image = (TextItem) ((Line) view.lines.firstElement()).runs.elementAt(1);
        // An image that cannot be loaded still keeps a 10 by 10 run in the line.
        assertEquals(10, image.width);
        assertEquals(10, image.height);
    }

    // an empty page, anchors with no double quotes and a tag starting with "a" still lay out
    @Test
    public void oddMarkupStillLaysOut() throws Exception {
        assertEquals(1, new HtmlView(0, 0, 100, 100, "", ChatMidlet.portalScreen).lines.size());
        Line line = (Line) new HtmlView(0, 0, 100, 100, "<a href='/x'>x</a><a>y</a><abbr>z", ChatMidlet.portalScreen).lines.firstElement();
        // Runs 1 and 3 hold the text of both anchors, one quoted with single quotes and one with
        // no href, and both are blue. Run 5 follows the abbr tag and carries no link.
        assertEquals(0x0000ff, ((TextItem) line.runs.elementAt(1)).color);
        assertEquals(0x0000ff, ((TextItem) line.runs.elementAt(3)).color);
        assertFalse(((TextItem) line.runs.elementAt(5)).hasLink);
    }
}
