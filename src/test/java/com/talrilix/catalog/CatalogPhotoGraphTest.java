/*
 * Tests the item card's sales chart and its photo features. card opens the new catalog screen,
 * picks an item and waits for its name; the chart test reads the chart's dataset by reflection and
 * sums a month across its series. The photo tests walk the camera path through a denied
 * permission, a device with no camera app and one with a registered camera, or the old screen's
 * gallery chooser. Each feeds a small JPEG back as the result, then uploaded waits for the
 * server's items table to show the picture and for the success toast.
 */
package com.talrilix.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CatalogDetailsDialog;
import com.talrilix.dialogs.GraphDialog;
import com.talrilix.dialogs.ViewImageDialog;
import com.talrilix.fragments.catalog.CatalogItemsFragment;
import com.talrilix.fragments.catalog.CatalogItemsFragmentDialog;
import com.talrilix.stubserver.StubServer;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** The item's yearly sales graph, and taking or picking the item's photo, uploading it and viewing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CatalogPhotoGraphTest {

    /** On the new main screen, the card of the catalog's item at {@code position}. */
    static CatalogItemsFragmentDialog card(Activity main, int position, String name) {
        CatalogRun.drawer(main, R.string.catalog_view);
        GridView items = CatalogRun.fragment(main, CatalogItemsFragment.class).getView().findViewById(R.id.catalogItemsFragmentList);
        CatalogRun.rows(items, 20);
        CatalogRun.pick(items, position);
        CatalogItemsFragmentDialog card = CatalogRun.dialogFragment(main, CatalogItemsFragmentDialog.class);
        TextView shown = card.getView().findViewById(R.id.row_catalog_detail_name_content_fragment_catalog_detail_dialog_row);
        // Waiting for the expected name shows the card loaded the picked item, not just that it
        // opened.
        AppRun.waitFor(name, () -> name.equals(shown.getText().toString()));
        return card;
    }

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40×30 bitmap compressed as JPEG at quality 90 gives real image bytes for the
        // upload code to read.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Waits until the server holds a picture for the item and the success toast shows. */
    static void uploaded(StubServer server, String item) {
        AppRun.waitFor("the picture of " + item, () -> {
            // Scans the server's "items" rows for the one whose C equals the item; that row must
            // have SwPic true and a non-empty Pic, and no match keeps the wait going.
            for (JSONObject i : server.table("items")) {
                if (i.optString("C").equals(item)) {
                    return i.optBoolean("SwPic") && !i.optString("Pic").isEmpty();
                }
            }
            return false;
        });
        AppRun.waitFor("the success toast", () -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        // The success toast uses a custom view, so its text is read from the text_toast child and
        // compared with the success string.
        assertEquals(ShadowToast.getLatestToast().getView().getContext().getString(R.string.success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString());
    }

    @Test
    public void graphShowsTheItemsSalesByMonth() {
        Activity main = AppRun.openMain(true);
        View v = card(main, 3, "Frying pan 26cm").getView();
        v.findViewById(R.id.options_fab).performClick();
        // The graph button is clicked after the options button, in the same order a user would
        // open them.
        v.findViewById(R.id.grath_fab).performClick();
        GraphDialog graph = CatalogRun.dialogFragment(main, GraphDialog.class);
        ViewGroup chart = graph.getView().findViewById(R.id.graph_container);
        // The chart is added as the container's single child once the sales arrive, so the dataset
        // can only be read after that.
        AppRun.waitFor("the chart", () -> chart.getChildCount() == 1);
        // November's invoice, delivery note and tax invoice less its return: 149.7 + 99.8 - 49.9, 3 + 2 - 1.
        assertEquals(200, month(chart, 10), 0);
        graph.getView().findViewById(R.id.quantity_tab).performClick();
        // The quantity tab switches to units: 3 + 2 − 1 = 4 in November, and October (index 9) has
        // none.
        assertEquals(4, month(chart, 10), 0);
        assertEquals(0, month(chart, 9), 0);
    }

    /** The value the chart shows for month {@code m} (0 = January), last and this year together. */
    static double month(ViewGroup chart, int m) {
        // The chart keeps its data in a field named "dataset", which is read by reflection.
        XYMultipleSeriesDataset data = ReflectionHelpers.getField(chart.getChildAt(0), "dataset");
        double sum = 0;
        // Each series is one year, so adding Y at index m over all series gives last and this year
        // together.
        for (int s = 0; s < data.getSeriesCount(); s++) {
            sum += data.getSeriesAt(s).getY(m);
        }
        return sum;
    }

    @Test
    public void newScreenPhotoIsTakenUploadedAndViewed() throws Exception {
        StubServer server = AppRun.server();
        Activity main = AppRun.openMain(true);
        View v = card(main, 0, "Steel pot 24cm").getView();
        v.findViewById(R.id.options_fab).performClick();

        v.findViewById(R.id.camera_fab).performClick();
        int request = shadowOf(main).getLastRequestedPermission().requestCode;
        // Answering the permission request with PERMISSION_DENIED must yield the grant-permission
        // toast.
        main.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("you should grand camera permission", ShadowToast.getTextOfLatestToast());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        v.findViewById(R.id.camera_fab).performClick();
        // With the permission granted but no activity for the capture intent, the card reports
        // that there is no camera.
        assertEquals("There is no camera indicated on the device", ShadowToast.getTextOfLatestToast());

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering an activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category lets
        // the capture intent resolve, so the third click starts it for a result.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capture);
        v.findViewById(R.id.camera_fab).performClick();
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri photo = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the JPEG into the app's external Pictures folder under the Uri's last
        // path segment, where the result handling reads it.
        try (FileOutputStream out = new FileOutputStream(new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()))) {
            out.write(jpeg());
        }
        // A camera that writes to EXTRA_OUTPUT returns no data, so RESULT_OK with null data is
        // what starts the upload of item 1001.
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        uploaded(server, "1001");

        v.findViewById(R.id.pic_profile).performClick();
        // Tapping the profile picture after the upload must open the image viewer dialog.
        ViewImageDialog viewer = CatalogRun.dialog(ViewImageDialog.class);
        assertTrue(viewer.isShowing());
    }

    @Test
    public void oldScreenPhotoIsPickedFromTheGalleryAndUploaded() throws Exception {
        StubServer server = AppRun.server();
        Activity main = AppRun.openMain(false);
        AppRun.click(main, R.id.catalog_item);
        AppRun.click(main, R.id.catalog_items_search);
        GridView items = CatalogRun.dialog(com.talrilix.dialogs.CatalogItemsDialog.class).findViewById(R.id.catalogItemsListView);
        CatalogRun.rows(items, 20);
        CatalogRun.pick(items, 1);
        CatalogDetailsDialog card = CatalogRun.dialog(CatalogDetailsDialog.class);
        AppRun.waitFor("the card", () -> "Steel pot 28cm".equals(((TextView) card.findViewById(R.id.catalog_details_name)).getText().toString()));

        card.findViewById(R.id.catalog_details_gallery).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The gallery button starts a chooser rather than a gallery intent directly.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The picked content Uri is registered with the resolver to return the JPEG bytes, and the
        // result carries it as data, so item 1002 gets uploaded.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg()));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        uploaded(server, "1002");
    }
}
