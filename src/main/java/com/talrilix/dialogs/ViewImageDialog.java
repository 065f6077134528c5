/*
 * Shows one image in a dialog with pinch zoom, plus a title. The constructor picks the source.
 * isNoImage gives the noimage drawable. displayFromImageViewNotNet loads url with Picasso.
 * Otherwise the image comes from the model object t, chosen by modelId: 1 is a catalog item, 2 is
 * a product or an existing-order product, 4 is a sales recommendation, and any other value is a
 * catalog model. onShow, registered only on that model path, sets the title from the same object.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.CatalogModel;
import com.talrilix.objects.Product;
import com.talrilix.objects.ProductExistingOrder;
import com.talrilix.utils.ImageSize;
import com.talrilix.utils.Utils;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewImageDialog extends SimpleSelectDialog implements DialogInterface.OnShowListener {
    private String imageUri;
    private ImageView image = null;
    private CatalogItem catalogItem = null;
    private Product product = null;
    private ProductExistingOrder productExistingOrder = null;
    private Object object;
    private CatalogModel catalogModel = null;
    private SalesRecommendation salesRecommendation = null;
    private int modelId;
    private boolean isNoImage = false;
    private boolean showFromStringUrl = true;
    private PhotoViewAttacher photoViewAttacher;
    private LinearLayout dismiss;

    private TextView title;

    /**
     * t must be of the type that modelId selects, or the casts below throw ClassCastException.
     */
    public ViewImageDialog(Context context, int contentLayout, Object t, int modelId, boolean isNoImage,
                           boolean displayFromImageViewNotNet, String url) {
        super(context);
        super.setContentView(contentLayout);
        super.adjustLayoutFor(this);
        // Touching outside does not close the dialog; the dismiss view closes it.
        super.setCanceledOnTouchOutside(false);

        this.modelId = modelId;
        this.object = t;
        this.isNoImage = isNoImage;
        imageUri = url;

        title = findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        dismiss = findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewImageDialog.this.dismiss();
            }
        });

        if (isNoImage) {
            image.setImageResource(R.drawable.noimage);
        } else {
            if (displayFromImageViewNotNet) {
                Picasso.with(context).load(url).error(R.drawable.noimage).fit().into(image);
            } else {
                // Clears any earlier bitmap before the model's source is chosen.
                image.setImageBitmap(null);
                String useUri = "";
                if (modelId == 1) {
                    catalogItem = (CatalogItem) t;
                    // A catalog item that already holds a bitmap is shown directly and Picasso is
                    // skipped, by setting showFromStringUrl to false.
                    if (catalogItem.getBitmap() != null) {
                        image.setImageBitmap(catalogItem.getBitmap());
                        showFromStringUrl = false;
                    } else {
                        useUri = Utils.formatItemImageURL(catalogItem, ImageSize.ImageSizeBig);
                        showFromStringUrl = true;

                    }
                } else if (modelId == 2) {
                    // If t is neither a Product nor a ProductExistingOrder, useUri is not changed
                    // and no model field is set.
                    if (t instanceof Product) {
                        product = (Product) t;
                        useUri = Utils.formatItemImageURL(product, ImageSize.ImageSizeBig);
                    } else if (t instanceof ProductExistingOrder) {
                        productExistingOrder = (ProductExistingOrder) t;
                        useUri = Utils.formatItemImageURL(productExistingOrder, ImageSize.ImageSizeBig);
                    }
                } else {
                    if (modelId == 4) {
                        salesRecommendation = (SalesRecommendation) t;
                        useUri = Utils.formatModelImageURL(salesRecommendation);
                    } else {
                        catalogModel = (CatalogModel) t;
                        useUri = Utils.formatModelImageURL(catalogModel);
                    }
                }

                // showFromStringUrl starts true and turns false only for a catalog item with a
                // bitmap, so every other model path loads useUri, with noimage as the error image.
                if (showFromStringUrl) {
                    Picasso.with(context).load(useUri).error(R.drawable.noimage).fit().centerInside().into(image);
                }
                // Registered only on the model path, so the noimage and direct-url cases get no
                // title from onShow.
                setOnShowListener(this);
            }
        }
        // The attacher is made on every path, so zoom works whatever the source; update refreshes
        // it for the current drawable.
        photoViewAttacher = new PhotoViewAttacher(image, true);
        photoViewAttacher.update();
    }   // ViewImageDialog()

    @Override
    public void onShow(DialogInterface dialog) {
        String title = "";
        // The local title shadows the field. modelId 1 and 2 go through setTitle. modelId 4 writes
        // the recommendation code into the title TextView with %.0f, so 123.0 shows as "123". Any
        // other modelId sets no title.
        if (modelId == 1) {
            title = catalogItem.getName();
        } else {
            if (modelId == 2) {
                if (object instanceof Product) {
                    title = product.getName();
                } else if (object instanceof ProductExistingOrder) {
                    title = productExistingOrder.getName();
                } else {
                    title = catalogModel.getName();
                }
            } else if (modelId == 4) {
                this.title.setText(String.format("%.0f", salesRecommendation.getKod()));
            }
        }
        if (modelId == 1 || modelId == 2) {
            setTitle(title);
        }
    }   // onShow()
}
