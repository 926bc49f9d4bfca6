/*
 * Drives PPTView instances attached to rooms on a LiveStandInServer inside Robolectric activities:
 * adding documents, turning and zooming pages, drawing and erasing shapes, and loading an animated
 * document into a web view. show builds an activity, gives the view its lifecycle and attaches the
 * room. board finds a page's Whiteboard by its index tag inside the view's first child. touch,
 * drag, rounded and kinds turn gestures and shapes into values that can be compared. Tests poll
 * with await, and those that enter rooms quit them at their end.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRooms.await;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectBoundaryShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.SingleArrowShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * PPTView attached to rooms on the stand-in server: documents, page turns, drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class PPTViewTest {
    /**
     * Static, but reassigned in each setUp. Tests add their own enter codes with distinct room
     * ids.
     */
    private static LiveStandInServer standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandInRooms.server();
    }

    private static LiveRoom enter(String code, String name) throws Exception {
        return StandInRooms.join(code, name);
    }

    /** A PPTView in a started activity, attached to the room as the live-room screen does. */
    private static PPTView show(LiveRoom room) {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        PPTView view = new PPTView(activity);
        view.addLifecycle(activity.getLifecycle());
        // MATCH_PARENT on both sides gives the view the activity's full size, so the whiteboards
        // have real widths and heights for the touch coordinates derived from them.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.attachLiveRoom(room);
        return view;
    }

    /** The whiteboard showing the given page of a static PPTView (pages are tagged with their index). */
    private static Whiteboard board(PPTView view, int index) {
        View pager = view.getChildAt(0);
        // If the first child is not a ViewGroup yet, this returns null, so await keeps polling
        // instead of failing on a cast.
        return pager instanceof ViewGroup ? (Whiteboard) pager.findViewWithTag(index) : null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // One move at the midpoint, so a drag produces three points (down, middle and up), which
        // the doodle check counts.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static String rounded(Shape shape) {
        Rect rect = new Rect();
        // The float boundary is rounded to whole pixels, so boundaries that differ only by
        // fractions give the same short string.
        shape.getBoundary().round(rect);
        return rect.toShortString();
    }

    private static List<Class<?>> kinds(List<Shape> shapes) {
        List<Class<?>> kinds = new ArrayList<>();
        shapes.forEach(shape -> kinds.add(shape.getClass()));
        return kinds;
    }

    @Test
    public void anAddedDocumentShowsItsPagesAndPageTurnsReachTheOtherClient() throws Exception {
        standIn.addEnterCode("pptTeach", 5151, 1);
        standIn.addEnterCode("pptStudy", 5151, 0);
        LiveRoom teacher = enter("pptTeach", "Tina");
        LiveRoom student = enter("pptStudy", "Sam");
        PPTView teacherView = show(teacher);
        PPTView studentView = show(student);
        // Before any document is added, each view lists one page.
        await(() -> teacherView.docList.size() == 1 && studentView.docList.size() == 1);

        LPDocumentModel doc = new LPDocumentModel("", "", ".pptx", "lesson", 800, 600,
                standIn.getBaseUrl() + "doc/lesson", null, 3, true, false, null, false, 0);
        teacher.getDocListVM().addPictureDocument(doc);
        // The document's 3 pages bring both lists to 4, and the added document comes second in the
        // document list.
        await(() -> teacherView.docList.size() == 4 && studentView.docList.size() == 4);
        assertEquals("lesson", teacher.getDocListVM().getDocumentList().get(1).name);

        // Index 1 is the added document's first page, after the one starting page.
        teacherView.gotoNextPage();
        // the student's view turns to the document's first page and shows its picture
        await(() -> studentView.getCurrentPageIndex() == 1 && board(studentView, 1) != null && board(studentView, 1).getDrawable() != null);
        assertEquals(1, teacherView.getCurrentPageIndex());

        // a double tap zooms the page, and the larger picture this loads keeps the zoom
        Whiteboard page = board(studentView, 1);
        Drawable small = page.getDrawable();
        long now = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each a down and an up at the page centre, make the double tap.
        for (long at : new long[]{now, now + 100}) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(at, at, action, page.getWidth() / 2f, page.getHeight() / 2f, 0);
                page.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        assertEquals(2f, page.getScale(), 0.01f);
        // The scale is 2 right after the taps and must still be 2 once a new picture replaces
        // small.
        await(() -> page.getDrawable() != small);
        assertEquals(2f, page.getScale(), 0.01f);
        teacher.quitRoom();
        student.quitRoom();
    }

    @Test
    public void aPageChangePastTheLastPageLeavesPagingWorking() throws Exception {
        standIn.addEnterCode("pastTeach", 3420, 1);
        LiveRoom teacher = enter("pastTeach", "Tara");
        PPTView view = show(teacher);
        await(() -> view.docList.size() == 1);
        teacher.getDocListVM().addPictureDocument(new LPDocumentModel("", "", ".pptx", "lesson", 800, 600,
                standIn.getBaseUrl() + "doc/lesson", null, 2, true, false, null, false, 0));
        await(() -> view.docList.size() == 3);

        // a page the list does not hold yet is ignored, and the next page is still reached
        view.updatePage(3, false, false);
        // Runs the main looper's queued work, so the ignored update is fully handled before the
        // next page is requested.
        shadowOf(Looper.getMainLooper()).idle();
        view.gotoNextPage();
        await(() -> view.getCurrentPageIndex() == 1);
        teacher.quitRoom();
    }

    @Test
    public void shapesDrawnOnTheWhiteboardReachTheOtherClientAndErasingRemovesThem() throws Exception {
        standIn.addEnterCode("drawTeach", 5252, 1);
        standIn.addEnterCode("drawStudy", 5252, 0);
        LiveRoom teacher = enter("drawTeach", "Tess");
        LiveRoom student = enter("drawStudy", "Stan");
        PPTView teacherView = show(teacher);
        PPTView studentView = show(student);
        // both whiteboards show their (blank) page picture
        await(() -> board(teacherView, 0) != null && board(teacherView, 0).getDrawable() != null
                && board(studentView, 0) != null && board(studentView, 0).getDrawable() != null);
        // and have their page's shapes, which each picture load asks for again
        long settled = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(500);
        // await acts as a timer here: its condition turns true only after half a second has
        // passed.
        await(() -> System.nanoTime() > settled);
        Whiteboard drawn = board(teacherView, 0);
        Whiteboard shown = board(studentView, 0);

        // on the page, around the middle of the view
        float x = drawn.getWidth() / 2f;
        float y = drawn.getHeight() / 2f;
        teacherView.setPPTEditMode(LPConstants.PPTEditMode.ShapeMode);
        teacherView.setShapeType(LPConstants.ShapeType.Doodle);
        drag(drawn, x - 100, y - 80, x - 60, y - 60);
        teacherView.setShapeType(LPConstants.ShapeType.Rectangle);
        // The offsets keep the shapes apart. The rectangle spans x−40 to x+20 and y−40 to y, while
        // the doodle, arrow and text lie outside it, so the later press at (x−10, y−20) hits only
        // the rectangle.
        drag(drawn, x - 40, y - 40, x + 20, y);
        teacherView.setShapeType(LPConstants.ShapeType.Arrow);
        drag(drawn, x - 100, y + 20, x - 30, y + 70);
        teacherView.setShapeType(LPConstants.ShapeType.Text);
        // In text mode a tap places the text, and sendDrawTextConfirmed then supplies its content.
        touch(drawn, MotionEvent.ACTION_DOWN, x + 60, y - 90);
        touch(drawn, MotionEvent.ACTION_UP, x + 60, y - 90);
        teacherView.sendDrawTextConfirmed("hi");

        // Four shapes on the student's board means all have arrived; both lists must hold the same
        // kinds in drawing order.
        await(() -> shown.shapeList.size() == 4);
        List<Class<?>> expected = List.of(DoodleShape.class, RectBoundaryShape.class, SingleArrowShape.class, TextShape.class);
        assertEquals(expected, kinds(drawn.shapeList));
        assertEquals(expected, kinds(shown.shapeList));
        // Three points, from the down, middle and up of the doodle drag.
        assertEquals(3, shown.shapeList.get(0).getPoints().size());
        assertEquals(rounded(drawn.shapeList.get(1)), rounded(shown.shapeList.get(1)));
        assertEquals("hi", ((TextShape) shown.shapeList.get(3)).getText());

        // a long press selects the rectangle, and erasing removes it on both clients
        teacherView.setPPTEditMode(LPConstants.PPTEditMode.Normal);
        touch(drawn, MotionEvent.ACTION_DOWN, x - 10, y - 20);
        // Advancing the main looper by a second between down and up makes the touch a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(drawn, MotionEvent.ACTION_UP, x - 10, y - 20);
        // Removes the selected rectangle; the other three shapes keep their order on both clients.
        teacherView.eraseShapes();
        await(() -> shown.shapeList.size() == 3);
        assertEquals(List.of(DoodleShape.class, SingleArrowShape.class, TextShape.class), kinds(shown.shapeList));
        assertEquals(3, drawn.shapeList.size());

        // an exactly horizontal arrow reaches the other client with its tip
        teacherView.setPPTEditMode(LPConstants.PPTEditMode.ShapeMode);
        teacherView.setShapeType(LPConstants.ShapeType.Arrow);
        // Both ends share y−20, so the arrow has zero height. Its rounded boundary, the fourth
        // shape, must match on the student.
        drag(drawn, x - 60, y - 20, x + 60, y - 20);
        await(() -> shown.shapeList.size() == 4);
        assertEquals(rounded(drawn.shapeList.get(3)), rounded(shown.shapeList.get(3)));
        teacher.quitRoom();
        student.quitRoom();
    }

    @Test
    public void theAnimToggleBeforeTheRoomIsAttachedOnlyStoresIt() {
        PPTView view = new PPTView(Robolectric.buildActivity(ComponentActivity.class).setup().get());
        // Built without show, so no room is attached; the call returns false.
        assertFalse(view.setAnimPPTEnable(true));
    }

    @Test
    public void anAnimatedDocumentLoadsThePPTPageIntoTheWebView() throws Exception {
        standIn.addEnterCode("animTeach", 5353, 1);
        LiveRoom teacher = enter("animTeach", "Tom");
        PPTView view = show(teacher);
        // Enabled after the room is attached and before the animated document is added.
        view.setAnimPPTEnable(true);
        await(() -> view.docList.size() == 1);

        LPDocumentModel doc = new LPDocumentModel("", "", ".pptx", "animated", 800, 600,
                standIn.getBaseUrl() + "doc/animated", standIn.getBaseUrl() + "doc/animated.html", 2, true, false, null, false, 0);
        teacher.getDocListVM().addPictureDocument(doc);
        List<LPAnimPPTView> webViews = new ArrayList<>();
        // The view tree is searched again on every poll, because the LPAnimPPTView can appear at
        // any point after the document is added.
        await(() -> {
            webViews.clear();
            collect(view, webViews);
            return !webViews.isEmpty();
        });
        // The first child of the LPAnimPPTView is cast to a WebView, and Robolectric's shadow
        // reports the last URL it loaded.
        android.webkit.WebView engine = (android.webkit.WebView) webViews.get(0).getChildAt(0);
        String url = shadowOf(engine).getLastLoadedUrl();
        // The URL must open animppt/index.html on the server with class_id 5353 followed by a
        // token, and must carry the user name Tom.
        assertTrue(url, url.startsWith(standIn.getBaseUrl() + "animppt/index.html?class_id=5353&token="));
        assertTrue(url, url.contains("&user_name=Tom&"));
        teacher.quitRoom();
    }

    /**
     * A depth-first search that adds each LPAnimPPTView it finds. It does not search inside an
     * LPAnimPPTView's own children.
     */
    private static void collect(View view, List<LPAnimPPTView> found) {
        if (view instanceof LPAnimPPTView) {
            found.add((LPAnimPPTView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
