/*
 * Hosts the tablet main screen, made of a menu fragment and a content fragment, and handles the
 * camera, gallery and barcode results that dialogs request through it. On creation it can rebuild
 * session state from AppPref into UniRequest's static fields after a restart in recovery mode,
 * then starts the parameter and date load tasks. Dialogs hand themselves over through checkDialog,
 * checkCameraPermission or choosePicFromGallery before an external activity is launched.
 * onActivityResult later sends the returned picture URI or barcode back to the dialog stored in
 * the matching field. A TurnOffReceiver for "quick_action" is registered only while the activity
 * is resumed.
 */
package com.talrilix.activities;
import com.talrilix.R;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.dialogs.CatalogDetailsDialog;
import com.talrilix.dialogs.CatalogItemsDialog;
import com.talrilix.dialogs.ComaxAlertDialog.ComaxAlertDialogDismissListener;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.fragments.MainMenuFragment;
import com.talrilix.objects.Category;
import com.talrilix.tasks.CurrentDateLoadTask;
import com.talrilix.tasks.MainMenuLoadTask;
import com.talrilix.tasks.ParamsLoadTask;
import com.talrilix.tasks.reciever.TurnOffReceiver;
import com.talrilix.tasks.service.OnCleareService;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.UniRequest;
import com.talrilix.windows.ComaxBaseWindow;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends FragmentActivity {
    /**
     * Last products dialog passed to checkDialog; barcode results for "productsDialog" go here and
     * are dropped while it is null.
     */
    private ProductsDialog productsDialog =  null;
    private CatalogItemsDialog catalogItemsDialog =  null;
    /**
     * Request code whose results onActivityResult treats as barcode scans; it must stay different
     * from PICK_IMAGE and REQUEST_TAKE_PHOTO.
     */
    private static final int BARCODE_READER_REQUEST_CODE=1;

    public static final int PICK_IMAGE = 1000;

    /**
     * FileProvider URI the camera writes into, set before the capture intent starts so the result
     * handler can use it even when the returned Intent has no data.
     */
    private Uri mPhotoURI;
    private String mImageUrl=null;

    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE =500;

    private IntentFilter filter;

    private TurnOffReceiver receiver;

    /**
     * Set only by the recovery path in onCreate; it makes onCreate show the "app crashed" dialog,
     * and refresh clears it.
     */
    private boolean isRecovering=false;

    private MainMenuLoadTask main_menu;
    private static final int REQUEST_TAKE_PHOTO = 200;

    /**
     * Dialog that receives the picked or captured picture; checkCameraPermission and
     * choosePicFromGallery must set it before a picture result arrives.
     */
    private CatalogDetailsDialog catalogDetailsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Recovery handling runs only when the launching Intent has extras; without extras the
        // saved state goes to super unchanged.
        if(getIntent().getExtras()!=null){
            if(ComaxApplication.getInstance().isInRecoveryMode()){//	app was shutdown
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                Resources resources = getResources();
                DisplayMetrics display = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                // Restores the saved "locale" preference, defaulting to "en", before
                // setContentView so the layout inflates in that language.
                configuration.locale =new Locale(prefs.getString("locale", "en"));
                resources.updateConfiguration(configuration, display);

                isRecovering=true;
                // Refills UniRequest from preferences so the title lookup below and later requests
                // have a branch and user data again.
                createCategoryAndConstants();

                // Clears the flag so later launches don't repeat the recovery.
                ComaxApplication.getInstance().setInRecoveryMode(false);
            }
            else{
                // With extras but no recovery, the saved state is dropped so super.onCreate starts
                // fresh fragments instead of restoring old ones.
                savedInstanceState=null;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablet_main);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        scroll = (HorizontalScrollView) findViewById(R.id.main_sroll);
        ComaxApplication.getInstance().setCurrentActivity(this);
        if (scroll != null) {
            findViewById(R.id.main_activity_view);


            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            scroll.post(new Runnable() {

                @Override
                public void run() {
                    // Posted so it runs after layout, when the scroll view has real bounds to
                    // scroll by.
                    scroll.scrollTo(scroll.getBottom(), 0);
                }
            });
        }

        // The menu fragment comes from the framework fragment manager and the content fragment
        // from the support manager, so each lookup must use its matching manager.
        this.menu_fragment = (MainMenuFragment) getFragmentManager().findFragmentById(R.id.main_menu);
        this.content_fragment = (MainContentFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);

        // After recovery the branch was just rebuilt, so its name is used; otherwise the stored
        // category name is the title.
        if (UniRequest.branch != null) {
            menu_fragment.setTitle(UniRequest.branch.getName());
        } else {
            menu_fragment.setTitle(AppPref.getCategoryName());
        }

        ParamsLoadTask params=new ParamsLoadTask(this);
        params.execute();
        CurrentDateLoadTask current_date=new CurrentDateLoadTask(this);
        current_date.execute();

        // On recovery, dismissing the alert sends the user to CategorySelectActivity to choose
        // again.
        if(isRecovering)
            DialogUtils.showComaxAlertDialog(getString(R.string.app_crashed), getString(R.string.recover_to_menu), new ComaxAlertDialogDismissListener() {

                @Override
                public void onDismiss() {
                    executeMenuTaskAfterRecover=true;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            startActivity(new Intent(MainActivity.this, CategorySelectActivity.class));
                        }
                    });
                }
            });
        // Must run here, before the first onResume, because onResume registers the receiver and
        // filter it creates.
        generateReceiverAnService();
    }


    /**
     * Returns true when the camera may be used now, either on API below 23 or when already
     * granted. Otherwise it asks for permission and returns false, and onRequestPermissionsResult
     * then calls takePicture if the user grants it.
     */
    public boolean checkCameraPermission( CatalogDetailsDialog catalogDetailsDialog){
        this.catalogDetailsDialog = catalogDetailsDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
        return false;
    }


    /**
     * Remembers the dialog so a later barcode result can reach it; any other dialog type is
     * ignored and each call replaces the earlier one of the same type.
     */
    public void checkDialog(Dialog dialog) {
        if(dialog instanceof ProductsDialog) {
            productsDialog = (ProductsDialog) dialog;
        }else if(dialog instanceof CatalogItemsDialog){
            catalogItemsDialog = (CatalogItemsDialog) dialog;
        }
    }

    /**
     * Shows a chooser whose main option is ACTION_GET_CONTENT, with ACTION_PICK on external media
     * added as an extra choice; the result comes back under PICK_IMAGE.
     */
    public void choosePicFromGallery( CatalogDetailsDialog catalogDetailsDialog){

        this.catalogDetailsDialog = catalogDetailsDialog;

        Intent gallIntent = new Intent(Intent.ACTION_GET_CONTENT);
        gallIntent.setType("image/*");

        Intent gallIntent2 = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        gallIntent2.setType("image/*");

        Intent chooser = Intent.createChooser(gallIntent, "Select Image");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{gallIntent2});

        startActivityForResult(chooser, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera writes into mPhotoURI through EXTRA_OUTPUT, so the stored URI is used rather
        // than the returned data.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (mPhotoURI != null) {
                    mImageUrl = mPhotoURI.toString();
                    catalogDetailsDialog.setPicture(mPhotoURI);
                }
            }
        }
        else if(requestCode==BARCODE_READER_REQUEST_CODE) {
            // Unsuccessful scans go to the default handling and nothing reaches the dialogs.
            if (resultCode != CommonStatusCodes.SUCCESS ) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if(data != null) {
                Barcode barcode = data.getParcelableExtra("Barcode");
                Point[] p = barcode.cornerPoints;
                // The barcode text is read from ComaxApplication, not from the parcelable, and
                // getCameraFromDialog names which dialog started the scan.
                String barCode= ComaxApplication.getInstance().getBarcodeStr();
                if(ComaxApplication.getInstance().getCameraFromDialog().equals("productsDialog")){
                    if(productsDialog!=null)
                        productsDialog.SetBarcodeValue(ComaxApplication.getInstance().getBarcodeStr());
                }else if(ComaxApplication.getInstance().getCameraFromDialog().equals("catalogItemsDialog")){
                    if(catalogItemsDialog!=null)
                        catalogItemsDialog.SetBarcodeValue(ComaxApplication.getInstance().getBarcodeStr());
                }
            }
            return;
        }else if (requestCode == PICK_IMAGE && data!=null) {

            Uri selectedImage = data.getData();
            catalogDetailsDialog.setPicture(selectedImage);
        }

    }




    /**
     * Copies every saved branch field and user constant from AppPref into UniRequest's static
     * fields, the state that request code reads.
     */
    private void createCategoryAndConstants(){
        Category branch=new Category();
        branch.setName(AppPref.getCategoryName());
        branch.setCode(AppPref.getCategoryCode());
        branch.setC(AppPref.getCategoryC());
        branch.setPrt_company(AppPref.getCategoryPrt_company());
        branch.setTel(AppPref.getCategoryTel());
        branch.setStreet(AppPref.getCategoryStreet());
        branch.setStreetNo(AppPref.getCategoryStreetNo());
        branch.setCityNm(AppPref.getCategoryCityNm());
        branch.setRegisteredBusiness(Double.valueOf(AppPref.getCategoryRegisteredBusiness()));

        UniRequest.branch=branch;
        UniRequest.LkC=AppPref.getLkC();
        UniRequest.SwSQL=AppPref.getSwSQL();
        UniRequest.UserC=AppPref.getUserC();
        UniRequest.LogC= AppPref.getLogC();
        UniRequest.UserName=AppPref.getUserName();
        UniRequest.UserCode=AppPref.getUserCode();
        UniRequest.isPriceUpdate=AppPref.getIsPriceUpdate();
        UniRequest.agentName=AppPref.getAgentName();
        UniRequest.agentC=AppPref.getAgentC();
        UniRequest.noPriceUpdate=AppPref.getNoPriceUpdate();
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external pictures directory; if it is null, File.createTempFile falls back
        // to the system temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    private void executeMenuTask(){
        // The task gets this activity in both constructor arguments and is kept in main_menu.
        main_menu = new MainMenuLoadTask(this,this);
        main_menu.execute();
    }
    public void changeView(){
        Intent intent = new Intent(MainActivity.this, MasterActivity.class);
        startActivity(intent);
        // Finishing stops Back from returning to this screen from MasterActivity.
        MainActivity.this.finish();
    }

    boolean executeMenuTaskAfterRecover=false;

    /**
     * Selects menu entry index 2.
     */
    public void resetMenu() {
        menu_fragment.select(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only gets broadcasts while the
        // activity is in front.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, filter);
    }

    private void generateReceiverAnService() {
        receiver = new TurnOffReceiver();
        filter = new IntentFilter();
        filter.addAction("quick_action");

        // The service starts on every onCreate.
        startService(new Intent(this, OnCleareService.class));
    }

    /**
     * Shows the content for the chosen menu position, updating the fragment in place if it exists
     * or else swapping in a new one.
     */
    public void onMenuSelected(int position) {
        MainContentFragment content = (MainContentFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);

        if (content != null) {
            // If the content fragment is available, we're in two-pane layout...

            content.updateContent(position);

        } else {
            // If the fragment is not available, we're in the one-pane layout and must swap fragments...

            // Create fragment and give it an argument for the selected position
            MainContentFragment newFragment = new MainContentFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            newFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Replace whatever is in the fragment container with this fragment
            //  and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.main_content, newFragment);
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
        }
    }

    /**
     * Leaves recovery mode and asks the menu fragment to reload.
     */
    public void refresh() {
        this.isRecovering = false;
        this.menu_fragment.refresh();
    }

    HorizontalScrollView scroll = null;
    private MainMenuFragment menu_fragment = null;
    private MainContentFragment content_fragment = null;

    @Override
    public void onBackPressed() {
        // Back first closes what the content fragment stacked: a ComaxBaseWindow on top is
        // dismissed, anything else is popped, and only an empty stack leaves the activity with a
        // slide-out animation.
        Object fragment = content_fragment.peekStack();
        if (fragment != null){
            if (fragment instanceof ComaxBaseWindow){
                ((ComaxBaseWindow)fragment).dismiss();
            }else{
                content_fragment.popStack();
            }
        }else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    /**
     * Creates the target file, turns it into a content URI through FileProvider and starts the
     * camera with REQUEST_TAKE_PHOTO; a Toast appears if no camera app can handle the intent.
     */
    public void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // On failure photoFile stays null and the camera is not launched; the error is
                // only logged.
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e("ContentValues", "takePicture: error", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try{
                    // The authority string must match the FileProvider declared in the manifest,
                    // or getUriForFile throws and the catch below returns without starting the
                    // camera.
                    mPhotoURI = FileProvider.getUriForFile(this,
                            "com.tablet1_new.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoURI);
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }catch (Exception ex){
                    Log.e("ContentValues", "takePicture: error", ex);
                    return;
                }
                Log.d("ContentValues", "takePicture: Uri= " + mPhotoURI.toString());
            }
        }
        else {
            Toast.makeText(this, "There is no camera indicated on the device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                else {
                    Toast.makeText(MainActivity.this, "you should grand camera permission", Toast.LENGTH_SHORT).show();
                }
        }
    }

}
