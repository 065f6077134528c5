/*
 * Loads product and catalog images. show hands a URL to Picasso for asynchronous loading into an
 * ImageView, and calculateInSampleSize picks a power-of-two downscale factor for BitmapFactory
 * decoding. Private helpers download a bitmap on a background thread and store it on a
 * CatalogItem, Product or CatalogModel. Others free memory by setting the bitmaps of the first
 * half of a list to null.
 */
package com.talrilix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.CatalogItemsBalanceListAdapter;
import com.talrilix.adapters.CatalogItemsListAdapter;
import com.talrilix.adapters.CatalogModelsBalanceListAdapter;
import com.talrilix.adapters.ProductListRecyclerAdapter;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.CatalogModel;
import com.talrilix.objects.Product;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ShowPic
{
	/**
	 *
	 * @param urlStr url to Load Images
	 * @param img ImageView to set Picture
	 * @param inObject CatalogItem or Product or CatalogModel
	 * @param adapter1 Parameter flags null or adapter1
	 * @param adapter2 Parameter flags null or adapter2
	 * @param adapter3 Parameter flags null or adapter3
	 * @param adapter4 Parameter flags null or adapter4
	 */
	public static void show(String urlStr, ImageView img, Object inObject, ProductListRecyclerAdapter adapter1,
			CatalogItemsBalanceListAdapter adapter2, CatalogModelsBalanceListAdapter adapter3, CatalogItemsListAdapter adapter4)
	{
		// Picasso loads urlStr using the application context, skips the fade animation, and shows
		// the no_img drawable when loading fails.
		Picasso.with(ComaxApplication.getInstance().getApplicationContext())
				.load(urlStr)
				.noFade()
				.error(R.drawable.no_img)
				.into(img);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images that already fit, or options not yet filled by a bounds decode so both sizes are
		// zero, return 1.
		if (height > reqHeight || width > reqWidth)
		{

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Doubling continues only while both half-dimensions divided by the factor exceed the
			// request, which keeps the sampled image at least reqWidth by reqHeight. Example:
			// 4000x3000 to 400x300 gives halves 2000 and 1500; the checks at factors 1, 2 and 4
			// pass, so it doubles to 8, where 1500/8=187 is not over 300, so 8 is returned and
			// decoding yields 500x375.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Opens the URL on a new thread and decodes the whole image with default options and no
	 * sampling. The bitmap is stored only when the object is one of the three types; otherwise it
	 * is dropped. Bad URLs, I/O errors and OutOfMemoryError are printed and leave the object
	 * unchanged.
	 */
	private static void saveBitmap(final String urlStr, final Object inObject1)
	{
		new Thread(new Runnable()
		{
			public void run()
			{

				try
				{
					URL url = new URL(urlStr);
					BitmapFactory.Options options = new BitmapFactory.Options();
					InputStream is = url.openConnection().getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

					if (inObject1 instanceof CatalogItem)
					{
						((CatalogItem) inObject1).setBitmap(bitmap);
					}
					else if (inObject1 instanceof Product)
					{
						((Product) inObject1).setBitmap(bitmap);
					}
					else if (inObject1 instanceof CatalogModel)
					{
						((CatalogModel) inObject1).setBitmap(bitmap);
					}
				}
				catch (MalformedURLException e1)
				{
					e1.printStackTrace();
				}
				catch (OutOfMemoryError | IOException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static final float LOW_MEMORY_THRESHOLD_PERCENT = 40;

	/**
	 * Returns true at once while a separate thread sets the bitmaps of the first size/2 entries to
	 * null; with 7 products, indices 0 to 2 are cleared. That thread reads the list, so its size
	 * must not change meanwhile.
	 */
	private static boolean clearBitmapList(final List<Product> images)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final int deleteCount = images.size() / 2;

				new StringBuilder("clearBitmapList start ").append(deleteCount).append(" items Bitmap_null from ").append(images.size());
				for (int i = 0; i < deleteCount; ++i)
				{
					images.get(i).setBitmap(null);
				}
			}
		}).start();
		return true;
	}

	private static boolean clearBitmapListCatalog(final List<CatalogItem> images)
	{
		// Same halving as clearBitmapList but on the calling thread, so the bitmaps are cleared by
		// the time true is returned; an empty list clears nothing.
		final int deleteCount = images.size() / 2;

		new StringBuilder("clearBitmapList start ").append(deleteCount).append(" items Bitmap_null from ").append(images.size());
		for (int i = 0; i < deleteCount; ++i)
		{
			images.get(i).setBitmap(null);
		}
		return true;
	}

	private static boolean clearBitmapListCatalogModel(final List<CatalogModel> images)
	{
		// Synchronous halving over CatalogModel entries; an odd count such as 5 clears indices 0
		// and 1.
		final int deleteCount = images.size() / 2;

		new StringBuilder("clearBitmapList start ").append(deleteCount).append(" items Bitmap_null from ").append(images.size());
		for (int i = 0; i < deleteCount; ++i)
		{
			images.get(i).setBitmap(null);
		}
		return true;
	}

	private static boolean clearBitmapListCatalogMoItemsAdapter(final List<CatalogItem> images)
	{
		// Same synchronous halving over a CatalogItem list as clearBitmapListCatalog.
		final int deleteCount = images.size() / 2;

		new StringBuilder("clearBitmapList start ").append(deleteCount).append(" items Bitmap_null from ").append(images.size());
		for (int i = 0; i < deleteCount; ++i)
		{
			images.get(i).setBitmap(null);
		}
		return true;
	}
}
