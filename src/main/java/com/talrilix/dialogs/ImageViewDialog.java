/*
 * Shows a single image in a full-screen dialog, with pinch zoom from a PhotoViewAttacher on the
 * ImageView. The factory puts the flags and an image URI into the arguments but keeps the model
 * object only in a field. onCreate reads the arguments back, and onCreateView then picks the
 * source: the placeholder logo, a local URI, a bitmap a catalog item already holds, or a URL built
 * from the object according to modelId. Picasso loads URIs and URLs asynchronously, and its
 * callback refreshes the attacher once the drawable has changed.
 */
package com.talrilix.dialogs;
import com.talrilix.R;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.CatalogModel;
import com.talrilix.objects.Product;
import com.talrilix.objects.ProductExistingOrder;
import com.talrilix.utils.ImageSize;
import com.talrilix.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Objects;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewDialog extends DialogFragment {

    private Context context;
    private String imageUri;
    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;
    private boolean isNoImage = false;
    /**
     * When true and isNoImage is false, imageUri is loaded directly and modelId and object are
     * ignored.
     */
    private boolean isFromLocal = false;
    /**
     * Cleared only when a catalog item is null or already has a bitmap, which skips the URL load
     * in those cases.
     */
    private boolean showFromStringUrl = true;

    /**
     * Decides how object is cast: 1 means a catalog item, 2 a product or existing-order product, 4
     * a sales recommendation, and any other value a catalog model.
     */
    private int modelId = 0;
    private Object object;
    private CatalogItem catalogItem;
    private Product product;
    private ProductExistingOrder productExistingOrder;

    private SalesRecommendation salesRecommendation = null;
    private CatalogModel catalogModel = null;

    /**
     * Refreshes the attacher after Picasso sets either the loaded image or the error drawable, so
     * zoom and bounds follow the new drawable's size.
     */
    private final Callback updateAttacherCallback = new Callback() {
        @Override
        public void onSuccess() {
            photoViewAttacher.update();
        }

        @Override
        public void onError() {
            photoViewAttacher.update();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        imageView = (ImageView) view.findViewById(R.id.dialogImg_photoView);
    }

    public static ImageViewDialog newInstance(Object object, int modelId, boolean isNoImage, boolean isFromLocal, String imageUri) {
        ImageViewDialog frag = new ImageViewDialog();

        Bundle args = new Bundle();

        // The object goes into a field, not into the Bundle alongside the other values.
        frag.setObject(object);
        args.putInt("modelId", modelId);
        args.putBoolean("isNoImage", isNoImage);
        args.putBoolean("fromLocal", isFromLocal);
        args.putString("imageUri", imageUri);
        frag.setArguments(args);

        return frag;
    }

    private void setObject(Object object) {
        this.object = object;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            modelId = getArguments().getInt("modelId");
            isNoImage = getArguments().getBoolean("isNoImage");
            imageUri = getArguments().getString("imageUri");
            isFromLocal = getArguments().getBoolean("fromLocal");
        }
    }

    private void setUpListeners() {

        // Created before any image is set, so the Picasso callback and the final update in
        // onCreateView always have an attacher to refresh.
        photoViewAttacher = new PhotoViewAttacher(imageView, true);
        photoViewAttacher.update();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_imgview, container, false);
        context = getActivity();

        initView(view);
        setUpListeners();

        // isNoImage takes priority over isFromLocal; when both are set, only the placeholder logo
        // is shown.
        if (isNoImage) {
            imageView.setImageResource(R.drawable.logo_small_new);
        } else if (isFromLocal) {
            // Loads the local URI with fit() alone, which scales the image into the view without
            // cropping it.
            Picasso.with(context)
                    .load(imageUri)
                    .error(R.drawable.logo_small_new)
                    .fit().into(imageView, updateAttacherCallback);

        } else {
            String imgUrl = "";
            // Clears any earlier image before a source is chosen below.
            imageView.setImageBitmap(null);
            if(modelId == 1) {
                catalogItem = (CatalogItem) object;
                if(catalogItem == null) {
                    imageView.setImageResource(R.drawable.logo_small_new);
                    showFromStringUrl = false;
                } else if(catalogItem.getBitmap() != null) {
                    imageView.setImageBitmap(catalogItem.getBitmap());
                    showFromStringUrl = false;
                } else {
                    imgUrl = Utils.formatItemImageURL(catalogItem, ImageSize.ImageSizeBig);
                    showFromStringUrl = true;
                }
            } else if(modelId == 2) {
                // If object is neither type, imgUrl stays empty and showFromStringUrl stays true.
                if(object instanceof Product) {
                    product = (Product) object;
                    imgUrl = Utils.formatItemImageURL(product, ImageSize.ImageSizeBig);
                } else if(object instanceof ProductExistingOrder) {
                    productExistingOrder = (ProductExistingOrder) object;
                    imgUrl = Utils.formatItemImageURL(productExistingOrder, ImageSize.ImageSizeBig);
                }
            } else if(modelId == 4) {
                salesRecommendation = (SalesRecommendation) object;
                imgUrl = Utils.formatModelImageURL(salesRecommendation);
            } else {
                // Every modelId other than 1, 2 and 4 ends up here, so object must then be a
                // CatalogModel.
                catalogModel = (CatalogModel) object;
                imgUrl = Utils.formatModelImageURL(catalogModel);
            }

            if(showFromStringUrl) {
                Picasso.with(context)
                        .load(imgUrl)
                        .error(R.drawable.logo_small_new)
                        .fit().centerCrop()
                        .into(imageView, updateAttacherCallback);
            }
        }
        // Covers the cases where the logo or a bitmap was set directly, since those get no Picasso
        // callback.
        photoViewAttacher.update();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {

            // Sizes the window to the display's pixel size and centers it. A missing dialog or
            // window throws inside the try, where the exception is only printed and the default
            // size is kept.
            Window window = getDialog().getWindow();
            Point size = new Point();
            Objects.requireNonNull(window).getWindowManager().getDefaultDisplay().getSize(size);
            window.setLayout(size.x, size.y);
            window.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
