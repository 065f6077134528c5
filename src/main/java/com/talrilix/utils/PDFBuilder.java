/*
 * Renders the text as one line on a single 100 by 100 point page and writes it to sample.pdf under
 * SampleTablet on external storage, overwriting any earlier file; the static file field keeps the
 * last target.
 */
package com.talrilix.utils;

import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a string into a PDF file on external storage. stringtopdf returns null when the file
 * could not be written.
 */
public class PDFBuilder {
	private static String DIRECTORYNAME ="/SampleTablet/";
	public static File file;

	public static File stringtopdf(String content) {	
		File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DIRECTORYNAME);
		 if(!direct.exists()) direct.mkdirs();
		try{
			file = new File(direct, "sample.pdf");
			file.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(file);
			PdfDocument document = new PdfDocument();
			PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(100, 100, 1).create();
			PdfDocument.Page page = document.startPage(pageInfo);
			// The baseline sits at (10,10) with a default Paint and no wrapping, so text wider
			// than about 90 points runs off the page.
			page.getCanvas().drawText(content, 10, 10, new Paint());
			document.finishPage(page);
			document.writeTo(outputStream);
			document.close();
			outputStream.close();
		}catch (IOException e) { Log.i("error", e.getLocalizedMessage()); return null; }
		return file;
	}
}
