/*
 * Drives EffectCollageActivity under Robolectric as a user would. Buttons start pick or capture
 * intents and the test feeds the results back. Effects are chosen from the btn_clipart list.
 * Pixels are read from the effect dialog's preview, from what EffectView draws, or from saved
 * files. MediaProvider answers the media store authority and maps content URIs to file paths held
 * in a static list. Test photos are JPEGs of four coloured quadrants, so colours are compared with
 * a tolerance of 3 per channel. Effects that run on a worker are awaited by pumping the main
 * looper until the loading dialog closes.
 */
package zallavel.photo.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectCollageActivityTest {
    // The test photo's four quadrants, read at their centres as offsets from the photo's centre.
    private static final int[] TOP_LEFT = { 200, 40, 40 }, TOP_RIGHT = { 40, 200, 40 }, BOTTOM_LEFT = { 40, 40, 200 };

    /**
     * Kept so the lifecycle test can drive the activity past setup.
     */
    private ActivityController<EffectCollageActivity> controller;
    private EffectCollageActivity activity;

    @Before
    public void start() {
        // The list is static and outlives each test, so it is emptied first. URIs then count from
        // 0, and paths.get(0) is the first file the activity registers.
        MediaProvider.paths.clear();
        // Registering under MediaStore.AUTHORITY sends the activity's media store calls and
        // queries to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are measured and can be drawn.
        controller = Robolectric.buildActivity(EffectCollageActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsMainScreen() {
        EffectView effectView = (EffectView) activity.findViewById(R.id.Effectview);
        assertTrue(effectView.getWidth() > 0);
        // With no photo loaded, the view's centre is plain grey 0xc0.
        assertColor(new int[] { 0xc0, 0xc0, 0xc0 }, shownPixel(0, 0));
        for (int id : new int[] { R.id.btn_gallery, R.id.btn_camera, R.id.btn_save, R.id.btn_share, R.id.btn_clipart }) {
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        }
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // The effect list holds nine entries.
        assertEquals(9, activity.effectListAdapter.getCount());
    }

    @Test
    public void galleryPickShowsPhotoUprightAndSubSampled() throws Exception {
        // At 960 by 640, the quadrant centres lie 240 and 160 px from the centre before
        // sub-sampling.
        File photo = writePhoto(new File(activity.getCacheDir(), "picked.jpg"), 960, 640);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The EXIF tag asks for a quarter turn, so the activity has to turn the decoded bitmap
        // upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        activity.findViewById(R.id.btn_gallery).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A URI whose path names no readable photo leaves sourceBitmap unset.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(MediaProvider.add("")));
        assertNull(activity.sourceBitmap);

        activity.findViewById(R.id.btn_gallery).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(MediaProvider.add(photo.getPath())));
        // 960 px over the screen height samples by 4; a quarter turn makes the 240x160 decode tall.
        assertEquals(160, activity.sourceBitmap.getWidth());
        assertEquals(240, activity.sourceBitmap.getHeight());
        // A quarter turn clockwise brings the original bottom-left quadrant to the top left. In
        // the 160 by 240 result, quadrant centres are 40 px across and 60 px up or down from the
        // centre.
        assertColor(BOTTOM_LEFT, shownPixel(-40, -60));

        // A later pick with no file path leaves the photo, and its effects, as they are.
        activity.findViewById(R.id.btn_gallery).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(MediaProvider.add(null)));
        assertEquals(160, activity.sourceBitmap.getWidth());
        // openEffect asserts the effect dialog shows, which needs a loaded photo, so this proves
        // the earlier photo is still in place.
        openEffect("Invert Effects");
    }

    @Test
    public void cameraPhotoIsShown() throws IOException {
        activity.findViewById(R.id.btn_camera).performClick();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output URI is resolved back to a path through MediaProvider, which registered it
        // when the activity asked.
        String output = MediaProvider.path((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "zallavel.photo.effect/raw_photo.jpg").getPath(), output);
        // The test writes the file itself, doing the camera's part, before returning the result.
        writePhoto(new File(output), 64, 48);

        // The result intent is null, so the activity must read the photo from the output file it
        // chose.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // In a 64 by 48 photo, the top quadrants' centres are 16 px either side of the centre and
        // 12 px above it.
        assertColor(TOP_LEFT, shownPixel(-16, -12));
        assertColor(TOP_RIGHT, shownPixel(16, -12));
    }

    @Test
    public void effectListRefusesEveryEffectWithoutPhoto() {
        for (int position = 0; position < 9; position++) {
            ShadowToast.reset();
            pickEffect(position);
            assertEquals(activity.getString(R.string.text_photofirst), ShadowToast.getTextOfLatestToast());
            // The list dialog closes and no effect dialog opens in its place.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void overlappingLaysChosenOverlayAtBarOpacity() throws Exception {
        loadPhoto();
        Dialog dialog = openEffect("Overlapping Effect");
        Gallery gallery = (Gallery) dialog.findViewById(R.id.gallery1);
        // One gallery entry per overlay resource, 132 in all.
        assertEquals(132, gallery.getCount());

        // Position 5 is expected to lay R.drawable.e3, so the expected colour is read from that
        // resource's corner pixel.
        gallery.performItemClick(null, 5, 5);
        int overlay = BitmapFactory.decodeResource(activity.getResources(), R.drawable.e3).getPixel(0, 0);
        int[] expected = new int[3];
        for (int c = 0; c < 3; c++) {
            int o = (overlay >> (16 - 8 * c)) & 0xff;
            // The overlay weighs 100/255 and the photo 155/255. For example, photo red 200 under
            // overlay red 0 gives 200 * 155 / 255 = 121.
            expected[c] = (o * 100 + TOP_LEFT[c] * 155) / 255;
        }
        assertColor(expected, previewPixel(dialog, 16, 12));

        SeekBar bar = (SeekBar) dialog.findViewById(R.id.opacity_bar);
        bar.setProgress(255);
        // setProgress does not end a drag, so the stop-tracking callback is called by hand, as
        // lifting a finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        awaitWorker();
        // At 255 the overlay replaces the photo entirely; the alpha bits are set because the pixel
        // read back is opaque.
        assertEquals(overlay | 0xff000000, previewPixel(dialog, 16, 12));

        dialog.findViewById(R.id.done).performClick();
        // Done carries the blended photo onto the main view.
        assertEquals(overlay | 0xff000000, shownPixel(-16, -12));
    }

    @Test
    public void sketchingGreySepiaAndPixels() throws Exception {
        loadPhoto();
        Dialog dialog = openEffect("Sketching Effects");
        Gallery gallery = (Gallery) dialog.findViewById(R.id.galleryeffect);
        assertEquals(7, gallery.getCount());

        gallery.performItemClick(null, 0, 0);
        awaitWorker();
        // 0.299 * 200 + 0.587 * 40 + 0.114 * 40 = 87.84, within the tolerance of 88 in each
        // channel.
        assertColor(new int[] { 88, 88, 88 }, previewPixel(dialog, 16, 12));

        gallery.performItemClick(null, 1, 1);
        awaitWorker();
        // Red is 0.393 * 200 + 0.769 * 40 + 0.189 * 40 = 116.92, green 103.96 and blue 81, all
        // from the top-left quadrant's (200, 40, 40).
        assertColor(new int[] { 117, 104, 81 }, previewPixel(dialog, 16, 12));

        // Item 6 is grid 20: the block from x = 20 to 39 covers 12 columns of the top left
        // quadrant and 8 of the top right.
        gallery.performItemClick(null, 6, 6);
        awaitWorker();
        // Averaging 12 columns of (200, 40, 40) and 8 of (40, 200, 40): red (2400 + 320) / 20 =
        // 136, green (480 + 1600) / 20 = 104, blue 40.
        assertColor(new int[] { 136, 104, 40 }, previewPixel(dialog, 30, 10));
        // Opposite corners of the same 20 by 20 block share one colour.
        assertEquals(previewPixel(dialog, 20, 0), previewPixel(dialog, 39, 19));

        dialog.findViewById(R.id.done).performClick();
        // Done writes the previewed result into sourceBitmap at the same size.
        assertEquals(previewPixel(dialog, 30, 10), activity.sourceBitmap.getPixel(30, 10));

        // With the photo's file gone, the dialog opens and an effect picked there does nothing.
        new File(MediaProvider.paths.get(0)).delete();
        gallery = (Gallery) openEffect("Sketching Effects").findViewById(R.id.galleryeffect);
        gallery.performItemClick(null, 0, 0);
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void colorEffectRotatesChannels() throws Exception {
        loadPhoto();
        Dialog dialog = openEffect("Color Effect");
        ((SeekBar) dialog.findViewById(R.id.redSeek)).setProgress(0);
        ((SeekBar) dialog.findViewById(R.id.greenSeek)).setProgress(0);
        SeekBar blue = (SeekBar) dialog.findViewById(R.id.blueSeek);
        blue.setProgress(90);
        // The drag's end is what applies the bars, so it is called by hand after the three values
        // are set.
        shadowOf(blue).getOnSeekBarChangeListener().onStopTrackingTouch(blue);

        // A quarter turn about the blue axis takes red from green and clears green.
        assertColor(new int[] { 40, 0, 40 }, previewPixel(dialog, 16, 12));
        dialog.findViewById(R.id.done).performClick();
        // On the main view, (16, -12) is the top-right quadrant (40, 200, 40); its green 200 moves
        // to red and green becomes 0.
        assertColor(new int[] { 200, 0, 40 }, shownPixel(16, -12));
    }

    @Test
    public void brightnessAddsBarLevel() throws Exception {
        loadPhoto();
        Dialog dialog = openEffect("Brightness Effects");
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.opacity_bar);
        assertEquals(-100, bar.getProgress());
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        awaitWorker();

        // The bar level is added to each channel: 200 + 50 = 250 and 40 + 50 = 90.
        assertColor(new int[] { 250, 90, 90 }, previewPixel(dialog, 16, 12));
        dialog.findViewById(R.id.done).performClick();
        assertColor(new int[] { 250, 90, 90 }, shownPixel(-16, -12));

        // Done on a later, untouched dialog keeps the photo that is shown.
        loadPhoto();
        openEffect("Brightness Effects").findViewById(R.id.done).performClick();
        assertColor(TOP_LEFT, shownPixel(-16, -12));
    }

    @Test
    public void contrastStretchesAroundMiddle() throws Exception {
        loadPhoto();
        Dialog dialog = openEffect("Contrast Effect");
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.opacity_bar);
        // Contrast is applied at the bar's opening level of 50 without moving it.
        assertEquals(50, bar.getProgress());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        awaitWorker();

        // At level 50, each channel of (200, 40, 40) goes to 255 or 0 depending on which side of
        // the middle it lies.
        assertColor(new int[] { 255, 0, 0 }, previewPixel(dialog, 16, 12));
        dialog.findViewById(R.id.done).performClick();
        // The bottom-left quadrant (40, 40, 200) goes to (0, 0, 255) the same way.
        assertColor(new int[] { 0, 0, 255 }, shownPixel(-16, 12));

        // As with brightness, Done on an untouched contrast dialog leaves the freshly loaded photo
        // as it is.
        loadPhoto();
        openEffect("Contrast Effect").findViewById(R.id.done).performClick();
        assertColor(BOTTOM_LEFT, shownPixel(-16, 12));
    }

    @Test
    public void flippingMirrorsByRadioChoice() throws Exception {
        loadPhoto();
        Dialog dialog = openEffect("Flipping Effects");
        // The dialog opens already mirrored left to right, so the top-right colour sits where the
        // top left was.
        assertColor(TOP_RIGHT, previewPixel(dialog, 16, 12));

        dialog.findViewById(R.id.rdo_flip_vert).performClick();
        // Choosing vertical brings the bottom-left quadrant up to the top left.
        assertColor(BOTTOM_LEFT, previewPixel(dialog, 16, 12));
        dialog.findViewById(R.id.done).performClick();
        assertColor(BOTTOM_LEFT, shownPixel(-16, -12));
    }

    @Test
    public void highlightAddsGlowMargin() throws Exception {
        loadPhoto();
        Dialog dialog = openEffect("Highlight Effect");
        Bitmap preview = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image_selected)).getDrawable()).getBitmap();
        // The glow adds 100 px to each dimension: 64 + 100 and 48 + 100.
        assertEquals(164, preview.getWidth());
        assertEquals(148, preview.getHeight());
        // The photo sits 50 px in from each edge; above and left of it the glow is white and
        // part transparent.
        assertEquals(0xffffff, preview.getPixel(45, 45) & 0xffffff);
        assertTrue(Color.alpha(preview.getPixel(45, 45)) > 0);

        dialog.findViewById(R.id.done).performClick();
        assertEquals(164, activity.sourceBitmap.getWidth());
        // Photo pixel (16, 12) lands at (66, 62) in the 164 by 148 result, whose centre is (82,
        // 74).
        assertColor(TOP_LEFT, shownPixel(-82 + 66, -74 + 62));
    }

    @Test
    public void invertFromEffectList() throws Exception {
        loadPhoto();
        Dialog dialog = openEffect("Invert Effects");
        // Each channel becomes 255 minus itself: 255 - 200 = 55 and 255 - 40 = 215.
        assertColor(new int[] { 55, 215, 215 }, previewPixel(dialog, 16, 12));

        dialog.findViewById(R.id.done).performClick();
        assertFalse(dialog.isShowing());
        assertColor(new int[] { 55, 215, 215 }, shownPixel(-16, -12));
    }

    @Test
    public void colorFilterItemsScaleChannels() throws Exception {
        loadPhoto();
        Dialog dialog = openEffect("Color Filter");
        Gallery gallery = (Gallery) dialog.findViewById(R.id.galleryeffect);
        // Red, green and blue only each keep one channel of (200, 40, 40). Half gives (100, 20,
        // 20). x1.5 gives 300, held at 255, with 60 for the other channels.
        int[][] expected = { { 200, 0, 0 }, { 0, 40, 0 }, { 0, 0, 40 }, { 100, 20, 20 }, { 255, 60, 60 } };
        for (int position = 0; position < expected.length; position++) {
            gallery.performItemClick(null, position, position);
            awaitWorker();
            assertColor(expected[position], previewPixel(dialog, 16, 12));
        }
        dialog.findViewById(R.id.done).performClick();
        assertColor(expected[4], shownPixel(-16, -12));
    }

    @Test
    public void saveWritesFrameAsShown() throws Exception {
        loadPhoto();
        activity.findViewById(R.id.btn_save).performClick();

        // The save button writes one file into the "100+ Photo Effect" folder of external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "100+ Photo Effect").listFiles();
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        View frame = activity.findViewById(R.id.MainFrame);
        // The saved image is MainFrame as drawn, so it is as wide as the frame, not the photo.
        assertEquals(frame.getWidth(), jpeg.getWidth());
        // The photo is centred in the frame, so its top-left quadrant centre is 16 px left of and
        // 12 px above the frame's centre.
        assertColor(TOP_LEFT, jpeg.getPixel(frame.getWidth() / 2 - 16, frame.getHeight() / 2 - 12));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image Saved"));
    }

    @Test
    public void shareSendsSavedFile() throws Exception {
        loadPhoto();
        activity.findViewById(R.id.btn_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String stream = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertTrue(stream.startsWith(new File(Environment.getExternalStorageDirectory(), "100+ Photo Effect/photo").getPath()));
        // The shared stream must be a file that decodes as an image.
        assertNotNull(BitmapFactory.decodeFile(stream));
    }

    @Test
    public void touchMovesZoomsAndTurnsPicture() {
        EffectView view = activity.effectView;
        // Left half red, right half blue, 40x20.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        view.setBitmap(picture);
        // The picture starts centred, so 15 px left of the centre falls in its red half.
        assertEquals(Color.RED, shownPixel(-15, 0));

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // After the down at (100, 100), red at 85 and blue at 115 show the picture centred on the
        // finger.
        assertEquals(Color.RED, drawnPixel(view, 85, 100));
        assertEquals(Color.BLUE, drawnPixel(view, 115, 100));

        // The action's index bits make pointer index 1 the finger going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
        // The spread grows from 100 to 150 px, so the picture is drawn at 1.5 times its size and
        // the halves reach 75 and 125.
        assertEquals(Color.RED, drawnPixel(view, 75, 100));
        assertEquals(Color.BLUE, drawnPixel(view, 125, 100));

        // The spread turns from pointing right to pointing down: a quarter turn clockwise on screen.
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 100, 250);
        assertEquals(Color.BLUE, drawnPixel(view, 100, 125));
        assertEquals(Color.RED, drawnPixel(view, 100, 75));
        // The turned 60 by 30 picture is 15 px each side of the centre horizontally, so 20 px
        // right of it is transparent.
        assertEquals(0, drawnPixel(view, 120, 100));

        // The finger that stays down after the first one lifts takes the picture with it.
        touch(view, MotionEvent.ACTION_POINTER_UP, 100, 100, 100, 250);
        assertEquals(Color.BLUE, drawnPixel(view, 100, 265));
    }

    @Test
    public void backFinishesAndLifecycleReachesBanner() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The rest of the lifecycle, through destroy, must run without error.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    /**
     * The media store: a file handed to another app is scanned into a content URI, and a content
     * URI resolves to its file.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so that test methods, which hold no provider object, share one list with the
         * provider Robolectric creates.
         */
        static final List<String> paths = new ArrayList<String>();

        static Uri add(String path) {
            paths.add(path);
            // The URI's last segment is the list index; the first path added gives .../file/0.
            return Uri.parse("content://media/external/file/" + (paths.size() - 1));
        }

        static String path(Uri uri) {
            // Parses the index back out; an index never added throws.
            return paths.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(path));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Returns one row holding the file path, whatever column was asked for.
            cursor.addRow(new Object[] { path(uri) });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A JPEG of four coloured quadrants; the bottom right is grey. */
    private static File writePhoto(File file, int width, int height) throws IOException {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The quadrants split at width / 2 and height / 2, which for 64 by 48 is x = 32
                // and y = 24.
                int[] c = y < height / 2 ? (x < width / 2 ? TOP_LEFT : TOP_RIGHT) : (x < width / 2 ? BOTTOM_LEFT : new int[] { 120, 120, 120 });
                photo.setPixel(x, y, Color.rgb(c[0], c[1], c[2]));
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // At quality 100 the decoded colours stay within assertColor's tolerance.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Takes a 64x48 photo through the camera button, as the user would. */
    private void loadPhoto() throws IOException {
        activity.findViewById(R.id.btn_camera).performClick();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Writes the photo to the path the activity chose for the camera, before returning
        // RESULT_OK.
        writePhoto(new File(MediaProvider.path((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), 64, 48);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    private void pickEffect(int position) {
        activity.findViewById(R.id.btn_clipart).performClick();
        // btn_clipart opens an alert dialog listing the effects, and a click is simulated at the
        // given position.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        list.performItemClick(null, position, position);
    }

    /** Picks the named effect from btn_clipart's list and returns the dialog that it opens. */
    private Dialog openEffect(String name) {
        // Looks the effect up by name, so tests do not depend on list order.
        for (int position = 0; position < activity.effectListAdapter.getCount(); position++) {
            if (activity.effectListAdapter.getItem(position).name.equals(name)) {
                pickEffect(position);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                return dialog;
            }
        }
        throw new AssertionError(name);
    }

    private void awaitWorker() throws InterruptedException {
        // The dialog must already be showing, which proves the effect started a worker.
        assertTrue(activity.loadingDialog.isShowing());
        // Up to 500 rounds of 10 ms, about 5 s. Idling the main looper lets the worker's handler
        // message run and close the dialog.
        for (int i = 0; i < 500 && activity.loadingDialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.loadingDialog.isShowing());
    }

    /** The preview's pixel at (x, y) of the photo. */
    private static int previewPixel(Dialog dialog, int x, int y) {
        // The preview's bitmap is read in photo coordinates, not screen ones.
        return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image_selected)).getDrawable()).getBitmap().getPixel(x, y);
    }

    /** What EffectView draws at an offset from its centre, where the picture starts. */
    private int shownPixel(int dx, int dy) {
        EffectView view = activity.effectView;
        return drawnPixel(view, view.getWidth() / 2 + dx, view.getHeight() / 2 + dy);
    }

    private static int drawnPixel(View view, int x, int y) {
        // Draws the whole view into a fresh bitmap, so pixels the picture does not cover stay 0.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(x, y);
    }

    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their array index, so id 0 is always the first xy pair.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Every pointer still down is passed with each event, as a real gesture reports them; the
        // action carries any pointer index bits.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void assertColor(int[] rgb, int pixel) {
        int[] actual = { Color.red(pixel), Color.green(pixel), Color.blue(pixel) };
        for (int c = 0; c < 3; c++) {
            // The failure message shows the channels actually read.
            assertTrue(java.util.Arrays.toString(actual), Math.abs(rgb[c] - actual[c]) <= 3);
        }
    }
}
