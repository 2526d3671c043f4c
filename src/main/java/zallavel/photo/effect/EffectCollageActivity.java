/*
 * Runs a single-screen photo editor. Picking a gallery image or taking a camera shot sets
 * imagePath, and loadScaledBitmap decodes that file at a size bounded by the screen, undoes its
 * EXIF rotation, and stores the result as sourceBitmap shown in effectView. A list dialog opened
 * from the clipart button routes each item id to an effect dialog that shows a preview. The
 * preview is computed inline, or on a low-priority worker thread that stores a bitmap field and
 * then messages a UI-thread Handler to dismiss the shared loadingDialog and show the result. Done
 * copies the preview into sourceBitmap and effectView, and Cancel drops it. Save and share render
 * the main frame to a JPEG on external storage.
 */
package zallavel.photo.effect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class EffectCollageActivity extends Activity
{
	/**
	 * Screen size in pixels, set in onCreate. screenHeight bounds the decode size in
	 * loadScaledBitmap, so it must be set before any image is loaded.
	 */
	int screenHeight;
	int screenWidth;
	EffectListAdapter effectListAdapter;
	private FrameLayout mainFrame;
	EffectView effectView;
	private ImageView galleryButton;
	private ImageView cameraButton;
	private ImageView saveButton;
	private ImageView shareButton;
	private ImageView clipartButton;
	/**
	 * In flipBitmap, 1 flips top to bottom and 2 flips left to right; the flip dialog resets it to
	 * 2 each time it opens.
	 */
	int flipMode = 2;
	/**
	 * Offset added to every colour channel by adjustBrightness; the brightness slider overwrites
	 * it with its progress as it moves.
	 */
	int brightnessLevel = -100;
	/**
	 * Percent added to 100 in adjustContrast, so 50 gives a factor of 1.5 squared, which is 2.25.
	 */
	int contrastLevel = 50;
	/**
	 * Gallery position chosen in the overlap dialog, used to index overlapResIds.
	 */
	int overlapIndex = 0;
	/**
	 * Position chosen in the sketch effect gallery; applySelectedEffect maps 0 to 6 onto an
	 * effect.
	 */
	int effectIndex = 0;
	/**
	 * Position chosen in the colour filter gallery; applyColorFilter maps 0 to 4 onto channel
	 * factors and ignores other values.
	 */
	int colorFilterIndex = 0;
	/**
	 * Path of the current photo file. Every preview is decoded again from this path rather than
	 * taken from sourceBitmap, and while the path is empty loadScaledBitmap returns null.
	 */
	private String imagePath = "";
	/**
	 * Preview results, one per dialog, written by that dialog or its worker thread and copied into
	 * sourceBitmap on Done.
	 */
	Bitmap overlapBitmap = null;
	Bitmap editorBitmap = null;
	Bitmap effectBitmap = null;
	Bitmap colorFilterBitmap = null;
	Bitmap highlightBitmap = null;
	Bitmap invertBitmap = null;
	/**
	 * Set on the UI thread by applySelectedEffect just before the worker in applyCollageEffect
	 * reads it.
	 */
	int gridSize = 4;
	/**
	 * Committed image shown in effectView. It is null until a photo is loaded, and every effect
	 * dialog refuses to open while it is null.
	 */
	Bitmap sourceBitmap = null;
	
	/**
	 * Overlay drawables, indexed by overlapIndex; a position at or past the array length would
	 * throw ArrayIndexOutOfBoundsException in applyOverlap.
	 */
	int[] overlapResIds = { 
			R.drawable.k0,R.drawable.k1,R.drawable.k2,R.drawable.e1,R.drawable.e2,R.drawable.e3,R.drawable.e4,R.drawable.e5,R.drawable.e6,R.drawable.e7,
			R.drawable.e8,R.drawable.k3,R.drawable.k4,R.drawable.k5,R.drawable.k6,R.drawable.k7,R.drawable.k8,R.drawable.k9,R.drawable.k10,R.drawable.sw0,
			R.drawable.sw1,R.drawable.sw2,R.drawable.sw3,R.drawable.sw4,R.drawable.sw5,R.drawable.sw6,R.drawable.sw7,R.drawable.k11,R.drawable.k12,R.drawable.k13,
			R.drawable.a0,R.drawable.a00,R.drawable.k14,R.drawable.k15,R.drawable.k16,R.drawable.k17,R.drawable.k18,R.drawable.a1,R.drawable.a5,R.drawable.a6,
			R.drawable.a8,R.drawable.a9,R.drawable.a10,R.drawable.a11,R.drawable.a97,R.drawable.a13,R.drawable.a14,R.drawable.a16,R.drawable.a17,
			R.drawable.a20,R.drawable.a21,R.drawable.a22,R.drawable.a23,R.drawable.a24,R.drawable.a25,R.drawable.a26,R.drawable.a27,R.drawable.a28,R.drawable.a29,R.drawable.a30,
			R.drawable.a31,R.drawable.a33,R.drawable.a34,R.drawable.a35,R.drawable.a36,R.drawable.a37,R.drawable.a38,R.drawable.a40,R.drawable.a41,R.drawable.a42,
			R.drawable.a43,R.drawable.a44,R.drawable.a45,R.drawable.a46,R.drawable.a47,R.drawable.a48,R.drawable.a49,R.drawable.a50,R.drawable.a51,R.drawable.a52,
			R.drawable.a53,R.drawable.a54,R.drawable.a55,R.drawable.a56,R.drawable.a57,R.drawable.a58,R.drawable.a59,R.drawable.a60,R.drawable.a61,R.drawable.a62,
			R.drawable.a63,R.drawable.a64,R.drawable.a65,R.drawable.a66,R.drawable.a67,R.drawable.a68,R.drawable.a69,R.drawable.a70,R.drawable.a71,R.drawable.a72,
			R.drawable.a73,R.drawable.a74,R.drawable.a75,R.drawable.a76,R.drawable.a77,R.drawable.a78,R.drawable.a79,R.drawable.a80,R.drawable.a81,R.drawable.a82,R.drawable.a2,R.drawable.a3,R.drawable.a4,
		    R.drawable.a7,R.drawable.a12,R.drawable.a15,R.drawable.a18,R.drawable.a19,R.drawable.a83,R.drawable.a84,R.drawable.a85,R.drawable.a86,R.drawable.a87,
		    R.drawable.a88,R.drawable.a89,R.drawable.a90,R.drawable.a91,R.drawable.a92,R.drawable.a93,R.drawable.a94,R.drawable.a95,R.drawable.a96
	};

	/**
	 * Progress dialog shared by all async effects. Each start replaces it, and the matching
	 * Handler dismisses whichever dialog the field holds when the message arrives.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Overlay alpha taken straight from the opacity slider and written as the alpha byte in
	 * applyOpacity, so a value of 100 gives alpha 100 out of 255.
	 */
	int opacity = 100;
	
	/**
	 * Handlers built with the no-argument constructor bind to the thread that creates the
	 * activity, which is the main thread, so handleMessage may touch views. Each handler closes
	 * the loading dialog and shows the bitmap that its worker stored before sending the message.
	 */
	Handler overlapHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			loadingDialog.dismiss();
			overlapImage.setImageBitmap(overlapBitmap);
		}
	};

	/**
	 * Receives the message sent after the collage worker in applyCollageEffect sets effectBitmap.
	 */
	Handler effectHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			loadingDialog.dismiss();
			effectImage.setImageBitmap(effectBitmap);
		}
	};

	/**
	 * Shows effectBitmap in the effect dialog's preview, in the same way as effectHandler.
	 */
	Handler blackWhiteHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			loadingDialog.dismiss();
			effectImage.setImageBitmap(effectBitmap);
		}
	};

	/**
	 * Shows effectBitmap in the effect dialog's preview, in the same way as effectHandler.
	 */
	Handler sepiaHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			loadingDialog.dismiss();
			effectImage.setImageBitmap(effectBitmap);
		}
	};

	/**
	 * Shows the result of applyColorFilterAsync in the colour filter preview.
	 */
	Handler colorFilterHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			loadingDialog.dismiss();
			colorFilterImage.setImageBitmap(colorFilterBitmap);
		}
	};

	// Reads the rotation that the file's EXIF orientation asks for, in degrees.
	private float readExifRotation(String path)
	{
		try
		{
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_NORMAL. Mirrored or transposed orientations also
			// fall through to 0, so only pure rotations are undone.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotationAngle = 0;
			
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotationAngle = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotationAngle = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotationAngle = 270;

			return rotationAngle;
		}

		catch (IOException e)
		{
			// An unreadable file is treated as unrotated so that decoding can still go on.
			return 0;
		}
	}
	
	/**
	 * Preview views of the open dialogs. Each is looked up again whenever its dialog is built, so
	 * the handlers write into the latest dialog.
	 */
	ImageView overlapImage;
	private ImageView highlightImage;
	private ImageView invertImage;
	ImageView colorFilterImage;
	ImageView flipImage;
	ImageView effectImage;

	 
	 /**
	  * Builds the camera intent. EXTRA_OUTPUT makes the camera app write the full picture to the
	  * given URI, which is the raw photo file that onActivityResult later reads back.
	  */
	 private Intent createCaptureIntent(Uri outputFileUri)
	 {
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //set the video image quality to high
	        return intent;
	 }

	 /**
	  * The canvas is grown by 100 pixels, 50 on each side, to leave room for the glow. The blur
	  * radius is 25.
	  */
	 public static Bitmap addOuterGlow(Bitmap bm)
	 {
	   int widthval = bm.getWidth() + 100;
	   int heightval = bm.getHeight() + 100;
	   Bitmap dest = Bitmap.createBitmap(widthval,heightval, Bitmap.Config.ARGB_8888);
	   Canvas canvas = new Canvas(dest);
	   canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	   Paint paint = new Paint();
	   paint.setMaskFilter(new BlurMaskFilter(25,BlurMaskFilter.Blur.NORMAL));
	   int[] offsetXY = new int[2];
	   // extractAlpha applies the blur and returns only the alpha mask. offsetXY receives the
	   // mask's position relative to the source, which can be negative because the blur spreads
	   // past the edges.
	   Bitmap src2 = bm.extractAlpha(paint, offsetXY);
	   Paint paint2 = new Paint();
	   // An alpha-only bitmap takes its colour from the paint, so the glow is drawn in white.
	   paint2.setColor(Color.WHITE);
	   // Adding 50 to the offset puts the mask under the spot where the photo lands. For example,
	   // a 400x300 source sits at (50,50) on a 500x400 canvas.
	   canvas.drawBitmap(src2, offsetXY[0] + 50, offsetXY[1] + 50, paint2 );  
	   src2.recycle();
	   // Drawn after the glow so that the photo stays on top of it.
	   canvas.drawBitmap(bm, 50, 50, null);
	   return dest;
	 }
	 
	 /**
	  * Stretches each channel around mid-grey by the factor ((100+value)/100) squared, clamps to
	  * 0..255 and keeps alpha. With value 50 the factor is 2.25. Red 200 gives
	  * (0.784-0.5)*2.25+0.5 = 1.139, and times 255 that is 290, clamped to 255. Red 100 becomes
	  * 65, and 128 stays 128.
	  */
	 public static Bitmap adjustContrast(Bitmap bmp, double value)
	 {
		 int w = bmp.getWidth();
		 int h = bmp.getHeight();
		 Bitmap bmOut = Bitmap.createBitmap(w, h, bmp.getConfig());
		 int A, R, G, B;
		 int pixel;
		 // A value of -100 gives a factor of 0, which flattens every channel to 127.
		 value = (100.00 + value) / 100.00;
		 value *= value;
	   
		 for(int x = 0; x < w; x++)
		 {
			 for(int y = 0; y < h; y++)
			 {
				 pixel = bmp.getPixel(x, y);
				 A = Color.alpha(pixel);
				 R = (int)(((((Color.red(pixel) / 255.0) - 0.5) * value) + 0.5) * 255.0);
				 if (R < 0)
					 R = 0;
				 else if (R > 255)
					 R = 255;

				 G = (int)(((((Color.green(pixel) / 255.0) - 0.5) * value) + 0.5) * 255.0);
				 if (G < 0)
					 G = 0;
				 else if (G > 255)
					 G = 255;

				 B = (int)(((((Color.blue(pixel) / 255.0) - 0.5) * value) + 0.5) * 255.0);
				 if (B < 0)
					 B = 0;
				 else if(B > 255)
					 B = 255;

				 bmOut.setPixel(x, y, Color.argb(A, R, G, B));
			 }
		 }

		 return bmOut;
	}
	 
	/**
	 * Multiplies each channel by its factor, caps the result at 255 and keeps alpha. A factor of
	 * 1.5 turns red 200 into 255 and 100 into 150, while a factor of 0 removes the channel. Only
	 * an upper cap is applied; the factors set by applyColorFilter are all 0 or more, so results
	 * stay at or above 0.
	 */
	public static Bitmap scaleChannels(Bitmap boImage, double rPer, double gPer, double bPer) {
	    
	    int pixel;
	    int width = boImage.getWidth();
	    int height = boImage.getHeight();
	    
	    Bitmap boRet = Bitmap.createBitmap(width, height, boImage.getConfig());
	    
	        for (int x = 0; x < width; x++) {
	         for (int y = 0; y < height; y++) {
	          pixel = boImage.getPixel(x, y);
	                    
	                    int a = Color.alpha(pixel);
	                    int r = Math.min(255, (int) (Color.red(pixel) * rPer));
	                    int g = Math.min(255, (int) (Color.green(pixel) * gPer));
	                    int b = Math.min(255, (int) (Color.blue(pixel) * bPer));
	                    
	    boRet.setPixel(x, y, Color.argb(a, r, g, b));
	         }
	        }
	        
	        return boRet;
	}

	
	/**
	 * Adds the same offset to all three channels, clamps to 0..255 and keeps alpha. An offset of
	 * 80 turns red 200 into 255 and 100 into 180, and an offset of -50 turns 30 into 0.
	 */
	public static Bitmap adjustBrightness(Bitmap boImage, int brightness) {
	    
	    int rc, gc, bc, pixel;
	    int width = boImage.getWidth();
	    int height = boImage.getHeight();
	    
	    Bitmap boRet = Bitmap.createBitmap(width, height, boImage.getConfig());
	    
	        for (int x = 0; x < width; x++) {
	         for (int y = 0; y < height; y++) {
	          pixel = boImage.getPixel(x, y);
	                    
	                    int a = Color.alpha(pixel);
	                    int r = Color.red(pixel);
	                    int g = Color.green(pixel);
	                    int b = Color.blue(pixel);
	                    
	                    rc = r + brightness;
	                    gc = g + brightness;
	                    bc = b + brightness;
	                    
	                    if (rc > 255) {
	                     rc = 255;
	                    } else if (rc < 0) {
	                     rc = 0;
	                    }
	                    if (gc > 255) {
	                     gc = 255;
	                    } else if (gc < 0) {
	                     gc = 0;
	                    }
	                    if (bc > 255) {
	                     bc = 255;
	                    } else if (bc < 0) {
	                     bc = 0;
	                    }
	                    
	                    boRet.setPixel(x, y, Color.argb(a, rc, gc, bc));
	         }
	        }
	        
	        return boRet;
	}

	
	 /**
	  * Draws bmp1 and then bmp2 at the origin on a new bitmap with bmp1's size and config. Any
	  * part of bmp2 beyond bmp1's bounds is cut off, and bmp2's alpha decides how much of bmp1
	  * shows through.
	  */
	 public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2)
	 {
		 Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		 Canvas canvas = new Canvas(bmOverlay);
		 canvas.drawBitmap(bmp1, new Matrix(), null);
		 canvas.drawBitmap(bmp2, 0.0f, 0.0f, null);
		 return bmOverlay;
	  	}

	/**
	 * Rotates colour space about the red, green and blue axes by the given degrees, combined into
	 * one ColorMatrix and applied while drawing onto a new ARGB_8888 bitmap of the same size. The
	 * image editor passes its slider progress values as the degrees.
	 */
	private Bitmap rotateColorChannels(Bitmap orig, float rRot, float gRot, float bRot) {
	    int w = orig.getWidth();
	    int h = orig.getHeight();
	    Bitmap target = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(target);
	    Paint paint = new Paint();
	 
	    // Rotate a per-channel colour matrix.
	    ColorMatrix rCM = new ColorMatrix();
	    rCM.setRotate(0, rRot);
	    ColorMatrix gCM = new ColorMatrix();
	    gCM.setRotate(1, gRot);
	    ColorMatrix bCM = new ColorMatrix();
	    bCM.setRotate(2, bRot);
	 
	    // Combine the three channel rotations into one color matrix.
	    ColorMatrix aCM = new ColorMatrix();
	    aCM.setConcat(rCM, gCM);
	    aCM.setConcat(aCM, bCM);
	 
	    // Apply the resulting color matrix.
	    paint.setColorFilter( new ColorMatrixColorFilter(aCM) );
	 
	 
	    canvas.drawBitmap(orig, 0, 0, paint);
	    return target;
	}


	
	
	/**
	 * Returns a fixed file, raw_photo.jpg, in a folder named after the package on external
	 * storage, and creates the folder if it is absent. The camera click and onActivityResult both
	 * call this, so they agree on the path; each shot reuses the same name.
	 */
	private File getRawPhotoFile(Context ctx)
	 {
	        File photodir = new File(Environment.getExternalStorageDirectory(), ctx.getPackageName());
	        if (!photodir.exists()) {
	            photodir.mkdir();
	        }
	        return new File(photodir, "raw_photo.jpg");
	 }

	 
	 /**
	  * Renders mainFrame, including anything drawn over the image, to a bitmap and writes it as a
	  * quality-100 JPEG into a folder on external storage. The File is returned whether or not the
	  * write worked; errors are only printed.
	  */
	 private File savePhotoToGallery(boolean showToast)
	 {
		Bitmap orig = captureView(mainFrame);
		// create a File object for the parent directory
		File saveDirectory = new File(Environment.getExternalStorageDirectory().toString()+ "/100+ Photo Effect");
		// have the object build the directory structure, if needed.
		saveDirectory.mkdirs();
		// The millisecond timestamp gives each save a new name, so the delete below only matters
		// for two saves within the same millisecond.
		String fileName = "/photo" + (new Date()).getTime() + ".jpg";
		final File imageFile = new File(saveDirectory, fileName);
		 if (imageFile.exists())
         {
              imageFile.delete();
         }
		
		 try
		 {
			FileOutputStream out = new FileOutputStream(imageFile);
			try
			{
				orig.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			    out.close();
			    // shareImage passes false, so that path saves without a toast before handing the
			    // file on.
			    if(showToast)
				Toast.makeText(this, "Image Saved Successfully in SDCARD/100+ Photo Effects", Toast.LENGTH_SHORT).show();
		    }
		    catch (NullPointerException nullException) {
		    	orig.compress(Bitmap.CompressFormat.JPEG, 100, out);
		    }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
		 return imageFile;
	}
	
	 /**
	  * Replaces each channel c with 255 - c and keeps alpha. A pixel with A=255 and RGB (10, 200,
	  * 128) becomes A=255 with RGB (245, 55, 127).
	  */
	 public static Bitmap invertColors(Bitmap bmp)
	 {
		Bitmap bmOut = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

		int A, R, G, B;
		int pixelColor;
		int height = bmp.getHeight();
		int width = bmp.getWidth();

		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				pixelColor = bmp.getPixel(x, y);
				A = Color.alpha(pixelColor);
				R = 255 - Color.red(pixelColor);
				G = 255 - Color.green(pixelColor);
				B = 255 - Color.blue(pixelColor);
				bmOut.setPixel(x, y, Color.argb(A, R, G, B));
			}
		}

		return bmOut;
	}
	 
	/**
	 * Mirrors src with a -1 scale on one axis. Type 1 flips vertically, type 2 flips horizontally,
	 * and any other type returns null without copying. createBitmap with a matrix places the
	 * mirrored content back at the origin, and true turns on filtering.
	 */
	public static Bitmap flipBitmap(Bitmap src,int type) {
	    Matrix matrix = new Matrix();
	    if(type==1)
	    {
	    	matrix.preScale(1.0f, -1.0f);
	    }else if(type==2)
	    {
	    	matrix.preScale(-1.0f, 1.0f);	
	    }else
	    {
	    	return null;
	    }
	    
	 // return new image Bitmap
	    return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
	
	/**
	 * Looks up the file-system path for a content URI in the MediaStore DATA column. Here
	 * loadInBackground runs the query on the calling thread, which is the UI thread in
	 * onActivityResult. If the column is missing, the index stays 0 and the first column of the
	 * first row is read.
	 */
	private String getPathFromUri(Uri uri)
	 {
		String[] projection = { MediaStore.MediaColumns.DATA };
		
		CursorLoader cursorLoader = new CursorLoader(getApplicationContext(), uri, projection, null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();
		int column_index = 0;
		try
		{
			column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	     
		// Moves to the single row that the URI points to before reading.
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
        return path;
	 }

	 /**
	  * Decodes the photo again from imagePath, scales the chosen overlay drawable to the photo's
	  * exact size, replaces the overlay's alpha with opacity and draws it over the photo into
	  * overlapBitmap. It runs on the UI thread for gallery clicks and on a worker thread from
	  * applyFilterAsync.
	  */
	 final void applyOverlap()
	 {
		 Bitmap src = loadScaledBitmap();
		 Bitmap overlap = BitmapFactory.decodeResource(getResources(), overlapResIds[overlapIndex]);
		 // Stretching to the photo's size, without filtering, keeps the overlay aligned with the
		 // top-left origin used by overlayBitmap.
		 overlap = Bitmap.createScaledBitmap(overlap, src.getWidth(), src.getHeight(), false);
		 overlap = applyOpacity(overlap);
		 overlapBitmap = overlayBitmap(src, overlap);
	 }
	 
	 /**
	  * Rebuilds the bitmap with its RGB kept and every alpha set to opacity; for opacity 100, the
	  * pixel 0xFF336699 becomes 0x64336699. The input's own transparency is discarded, so clear
	  * parts of an overlay also show at that level.
	  */
	 private Bitmap applyOpacity(Bitmap bmpContainer)
	 {
		//fill the int array with the bitmap pixels
		int [] pixels = new int[bmpContainer.getWidth() * bmpContainer.getHeight()];
		bmpContainer.getPixels(pixels, 0, bmpContainer.getWidth(), 0, 0, bmpContainer.getWidth(), bmpContainer.getHeight());
	        
	    for(int y = 0 ; y < bmpContainer.getHeight( ) ; y++)
	    {            
        	for(int x = 0 ; x < bmpContainer.getWidth( ) ; x++)
        	{
                // Row-major index that matches the stride given to getPixels.
                int index = y * bmpContainer.getWidth() + x;

                int red = (pixels[index] >> 16) & 0xff;
                int green = (pixels[index] >> 8) & 0xff;
                int blue = pixels[index] & 0xff;
        
                // every pixel takes the overlay opacity as its alpha
                pixels[index] = (red << 16) | (opacity << 24) | (green << 8) | blue;
        	}
	    }
	    
	    // A stride equal to the width matches the way getPixels filled the array.
	    return Bitmap.createBitmap( pixels, 0, bmpContainer.getWidth(), bmpContainer.getWidth(), bmpContainer.getHeight(), Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Builds nine list entries with ids 3 to 11 and a listener that maps each id to its dialog.
	 * The ids, not the list positions, decide which dialog opens, so a new entry needs both an id
	 * here and a branch in the listener.
	 */
	private void setupEffectList()
	{
		final EffectItem item1 = new EffectItem(3, "Overlapping Effect",getResources().getDrawable(R.drawable.blank));
		final EffectItem item2 = new EffectItem(4, "Sketching Effects",getResources().getDrawable(R.drawable.blank));
		final EffectItem item3 = new EffectItem(5, "Color Effect",getResources().getDrawable(R.drawable.blank));
		final EffectItem item4 = new EffectItem(6, "Brightness Effects",getResources().getDrawable(R.drawable.blank));
		final EffectItem item5 = new EffectItem(7, "Contrast Effect",getResources().getDrawable(R.drawable.blank));
		final EffectItem item6 = new EffectItem(8, "Flipping Effects",getResources().getDrawable(R.drawable.blank));
		final EffectItem item7 = new EffectItem(9, "Highlight Effect",getResources().getDrawable(R.drawable.blank));
		final EffectItem item8 = new EffectItem(10, "Invert Effects",getResources().getDrawable(R.drawable.blank));
		final EffectItem item9 = new EffectItem(11, "Color Filter",getResources().getDrawable(R.drawable.blank));
		
		item1.setEnabled(true);
		item2.setEnabled(true);
		item3.setEnabled(true);
		item4.setEnabled(true);
		item5.setEnabled(true);
		item6.setEnabled(true);
		item7.setEnabled(true);
		item8.setEnabled(true);
		item9.setEnabled(true);
		
		effectListAdapter = new EffectListAdapter(this, 1);
		effectListAdapter.addItem(item1);
		effectListAdapter.addItem(item2);
	    effectListAdapter.addItem(item3);
	    effectListAdapter.addItem(item4);
	    effectListAdapter.addItem(item5);
	    effectListAdapter.addItem(item6);
	    effectListAdapter.addItem(item7); 
        effectListAdapter.addItem(item8);
        effectListAdapter.addItem(item9); 
		
	    // Called by the adapter when an entry is checked; ids outside 3 to 11 do nothing.
	    effectListAdapter.setOnItemCheckedChangeListener(new EffectItemCheckedChangeListener()
		{
			@Override
			public void onItemCheckedChanged(EffectItem item)
			{
				if (item.getId() == 3)
				{
					showOverlapDialog();
				}
				else if (item.getId() == 4)
				{
					showEffectDialog();
				}
				else if (item.getId() == 5)
				{
					showImageEditorDialog();
				}
				else if (item.getId() == 6)
				{
					showBrightnessDialog();
				}
				else if (item.getId() == 7)
				{
					showContrastDialog();
				}
				else if (item.getId() == 8)
				{
					showFlipDialog();
				}
				else if (item.getId() == 9)
				{
					showHighlightDialog();
				}
				else if (item.getId() == 10)
				{
					showInvertDialog();
				}
				else if (item.getId() == 11)
				{
					showColorFilterDialog();
				}
			}
		});
	    
	    // Removal needs no action, because no state here depends on the list's contents.
	    effectListAdapter.setOnItemRemoveListener(new EffectItemRemoveListener()
		{
			@Override
			public void onItemRemoved(EffectItem item)
			{
			}
		});
	}

	 /**
	  * Opens a non-cancelable dialog in which a gallery picks an overlay and a slider sets
	  * opacity. Picking computes on the UI thread, while releasing the slider recomputes on a
	  * worker. Done commits overlapBitmap. Cancel leaves sourceBitmap unchanged, although
	  * overlapBitmap keeps the last preview.
	  */
	 final void showOverlapDialog()
	 {
		if (sourceBitmap != null)
		{
			final Dialog dlgOverlapping = new Dialog(EffectCollageActivity.this, R.style.FullHeightDialog);
			dlgOverlapping.setTitle("");
			dlgOverlapping.setContentView(R.layout.overlappingdialog);
			dlgOverlapping.setCancelable(false);
			
			Gallery ga = (Gallery)dlgOverlapping.findViewById(R.id.gallery1);
			SeekBar barOpacity = (SeekBar)dlgOverlapping.findViewById(R.id.opacity_bar);

			ga.setAdapter(new OverlapAdapter(EffectCollageActivity.this));
			ga.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Picking an item applies it synchronously, so the UI waits for the decode and
					// the blend.
					overlapIndex = position;
					applyOverlap();
					if(overlapBitmap != null)
					{
						overlapImage.setImageBitmap(overlapBitmap);
					}
				}
			});
			
			barOpacity.setProgress(opacity);

			barOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					// Only the release recomputes, so dragging does no image work;
					// onProgressChanged has already updated opacity.
					applyFilterAsync();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					opacity = progress;
				}
			});
			
			overlapImage = (ImageView)dlgOverlapping.findViewById(R.id.image_selected);
			// The preview starts from the photo as reloaded from the file, so Done before any
			// choice commits that reload.
			overlapBitmap = loadScaledBitmap();
			overlapImage.setImageBitmap(overlapBitmap);
			TextView btnDone = (TextView)dlgOverlapping.findViewById(R.id.done);
			TextView btnCancel = (TextView)dlgOverlapping.findViewById(R.id.cancel);
			btnDone.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (overlapBitmap != null)
					{
						sourceBitmap = overlapBitmap;
						effectView.setBitmap(sourceBitmap);
					}
					
					dlgOverlapping.dismiss();
				}
			});

			btnCancel.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlgOverlapping.dismiss();
				}
			});
			
			dlgOverlapping.show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_photofirst), Toast.LENGTH_SHORT).show();
		}
	}
	
	 /**
	  * Uses the same Done and Cancel pattern as the overlap dialog, here for the sketch effects. A
	  * gallery click sets effectIndex and calls applySelectedEffect, whose workers fill
	  * effectBitmap and refresh the preview through a handler.
	  */
	 final void showEffectDialog()
	 {
		if (sourceBitmap != null)
		{
			final Dialog dlgEffect = new Dialog(EffectCollageActivity.this, R.style.FullHeightDialog);
			dlgEffect.setTitle("");
			dlgEffect.setContentView(R.layout.effectdialog);
			dlgEffect.setCancelable(false);
			
			Gallery ga = (Gallery)dlgEffect.findViewById(R.id.galleryeffect);
			ga.setAdapter(new EffectAdapter(EffectCollageActivity.this));
			ga.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					effectIndex = position;
					applySelectedEffect();
					// Shows whatever bitmap is present now; for the async effects this is still
					// the previous one until the handler replaces it.
					if(effectBitmap != null)
					{
						effectImage.setImageBitmap(effectBitmap);
					}
				}
			});
			
			effectImage = (ImageView)dlgEffect.findViewById(R.id.image_selected);
			effectBitmap = loadScaledBitmap();
			effectImage.setImageBitmap(effectBitmap);
			TextView btnDone = (TextView)dlgEffect.findViewById(R.id.done);
			TextView btnCancel = (TextView)dlgEffect.findViewById(R.id.cancel);
			btnDone.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (effectBitmap != null)
					{
						sourceBitmap = effectBitmap;
						effectView.setBitmap(sourceBitmap);
					}
					dlgEffect.dismiss();
				}
			});

			btnCancel.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlgEffect.dismiss();
				}
			});
			
			dlgEffect.show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_photofirst), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Red, green and blue rotation sliders of the open image editor; applyRgbAdjust reads their
	 * progress.
	 */
	SeekBar redSeek;
	SeekBar greenSeek; 
	SeekBar blueSeek;
	 /**
	  * Opens the colour rotation editor with all three sliders at 10. The preview is the plain
	  * photo at first, and each slider release rebuilds it using the three progress values as
	  * degrees. Done commits editorBitmap.
	  */
	 final void showImageEditorDialog()
	 {
		if (sourceBitmap != null)
		{
			final Dialog dlgImageEditor = new Dialog(EffectCollageActivity.this, R.style.FullHeightDialog);
			dlgImageEditor.setTitle("");
			dlgImageEditor.setContentView(R.layout.image_editor);
			dlgImageEditor.setCancelable(false);
			editorBitmap = loadScaledBitmap();
			editorImage = (ImageView)dlgImageEditor.findViewById(R.id.image_selected);
			editorImage.setImageBitmap(editorBitmap);
			
			TextView done = (TextView)dlgImageEditor.findViewById(R.id.done);
			TextView cancel = (TextView)dlgImageEditor.findViewById(R.id.cancel);
			redSeek = (SeekBar)dlgImageEditor.findViewById(R.id.redSeek);
			greenSeek = (SeekBar)dlgImageEditor.findViewById(R.id.greenSeek);
			blueSeek = (SeekBar)dlgImageEditor.findViewById(R.id.blueSeek);
			// The preview is not rebuilt for these starting values until a slider is released, so
			// it first shows the unrotated photo.
			redSeek.setProgress(10);
			greenSeek.setProgress(10);
			blueSeek.setProgress(10);
			redSeek.setOnSeekBarChangeListener(seekBarListener);
			greenSeek.setOnSeekBarChangeListener(seekBarListener);
			blueSeek.setOnSeekBarChangeListener(seekBarListener);
			done.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (editorBitmap != null)
					{
						sourceBitmap = editorBitmap;
						effectView.setBitmap(sourceBitmap);
					}
					
					dlgImageEditor.dismiss();
				}
			});

			cancel.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlgImageEditor.dismiss();
				}
			});
				dlgImageEditor.show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_photofirst), Toast.LENGTH_SHORT).show();
		}
	}
	 
	 
	 private ImageView editorImage;
	 /**
	  * Channel factors chosen by applyColorFilter and read by the worker in applyColorFilterAsync.
	  */
	 double redFactor;
	 double greenFactor;
	double blueFactor;
	
	/**
	 * Shared by all three colour sliders. Only a release triggers work, and that work runs
	 * synchronously on the UI thread.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			applyRgbAdjust();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
		}
	};

	
	 /**
	  * Brightness dialog in which releasing the slider starts applyBrightnessAsync, using the
	  * progress as the offset.
	  */
	 final void showBrightnessDialog()
	 {
		if (sourceBitmap != null)
		{
			final Dialog dlgBrightness = new Dialog(EffectCollageActivity.this, R.style.FullHeightDialog);
			dlgBrightness.setTitle("");
			dlgBrightness.setContentView(R.layout.brightnessdialog);
			dlgBrightness.setCancelable(false);
			SeekBar barBrightness = (SeekBar)dlgBrightness.findViewById(R.id.opacity_bar);
			barBrightness.setProgress(brightnessLevel);
			// Cleared so that Done before any slider release keeps the current image instead of a
			// result from an earlier dialog.
			brightnessBitmap = null;

			barBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					applyBrightnessAsync();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					brightnessLevel = progress;
				}
			});
			
			brightnessImage = (ImageView)dlgBrightness.findViewById(R.id.image_selected);
			brightnessImage.setImageBitmap(loadScaledBitmap());
			TextView btnDone = (TextView)dlgBrightness.findViewById(R.id.done);
			TextView btnCancel = (TextView)dlgBrightness.findViewById(R.id.cancel);
			btnDone.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (brightnessBitmap != null)
					{
						sourceBitmap = brightnessBitmap;
						effectView.setBitmap(sourceBitmap);
					}
					
					dlgBrightness.dismiss();
				}
			});

			btnCancel.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlgBrightness.dismiss();
				}
			});
			
			dlgBrightness.show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_photofirst), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Result of the last brightness worker and the preview that it goes to.
	 */
	Bitmap brightnessBitmap;
	ImageView brightnessImage;
	Handler brightnessHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
				loadingDialog.dismiss();
				brightnessImage.setImageBitmap(brightnessBitmap);
		}
	};
	
	 /**
	  * Shows the loading dialog, then a lowest-priority thread reloads the photo, adds
	  * brightnessLevel to every channel and sends an empty message, and brightnessHandler shows
	  * the result on the UI thread. brightnessLevel is read when the thread runs, not when it
	  * starts.
	  */
	 final void applyBrightnessAsync()
	 {
		loadingDialog = LoadingDialog.create(EffectCollageActivity.this, "", "");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		Thread thr = new Thread() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				brightnessBitmap = adjustBrightness(loadScaledBitmap(),brightnessLevel);
				brightnessHandler.sendEmptyMessage(0);
			}
		};

		thr.start();
	}
	
	 final void showContrastDialog()
	 {
		if (sourceBitmap != null)
		{
			final Dialog dlgContrast = new Dialog(EffectCollageActivity.this, R.style.FullHeightDialog);
			dlgContrast.setTitle("");
			dlgContrast.setContentView(R.layout.contrastdialog);
			dlgContrast.setCancelable(false);
			SeekBar barContrast = (SeekBar)dlgContrast.findViewById(R.id.opacity_bar);
			barContrast.setProgress(contrastLevel);
			// Cleared for the same reason as brightnessBitmap: Done without a slider release
			// changes nothing.
			contrastBitmap = null;

			barContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					applyContrastAsync();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					contrastLevel = progress;
				}
			});
			
			contrastImage = (ImageView)dlgContrast.findViewById(R.id.image_selected);
			contrastImage.setImageBitmap(loadScaledBitmap());
			TextView btnDone = (TextView)dlgContrast.findViewById(R.id.done);
			TextView btnCancel = (TextView)dlgContrast.findViewById(R.id.cancel);
			btnDone.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (contrastBitmap != null)
					{
						sourceBitmap = contrastBitmap;
						effectView.setBitmap(contrastBitmap);
					}
					
					dlgContrast.dismiss();
				}
			});

			btnCancel.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlgContrast.dismiss();
				}
			});
			
			dlgContrast.show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_photofirst), Toast.LENGTH_SHORT).show();
		}
	}
	
	Bitmap contrastBitmap;
	ImageView contrastImage;
	Handler contrastHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
				loadingDialog.dismiss();
				contrastImage.setImageBitmap(contrastBitmap);
		}
	};
	
	 /**
	  * Uses the same threading as applyBrightnessAsync, but with adjustContrast and contrastLevel.
	  */
	 final void applyContrastAsync()
	 {
		loadingDialog = LoadingDialog.create(EffectCollageActivity.this, "", "");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		Thread thr = new Thread() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				contrastBitmap = adjustContrast(loadScaledBitmap(), contrastLevel);
				contrastHandler.sendEmptyMessage(0);
			}
		};

		thr.start();
	}
	
	 /**
	  * Shows the glow preview once when opened. There are no options, so Done builds the glow
	  * again from the file and commits it, which makes the image 100 pixels wider and taller.
	  */
	 final void showHighlightDialog()
	 {
		if (sourceBitmap != null)
		{
			final Dialog dlgHighlight = new Dialog(EffectCollageActivity.this, R.style.FullHeightDialog);
			dlgHighlight.setTitle("");
			dlgHighlight.setContentView(R.layout.highlightdialog);
			dlgHighlight.setCancelable(false);
			highlightImage = (ImageView)dlgHighlight.findViewById(R.id.image_selected);
			highlightImage.setImageBitmap(addOuterGlow(loadScaledBitmap()));
			TextView btnDone = (TextView)dlgHighlight.findViewById(R.id.done);
			TextView btnCancel = (TextView)dlgHighlight.findViewById(R.id.cancel);
			btnDone.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					highlightBitmap = addOuterGlow(loadScaledBitmap());
					sourceBitmap = highlightBitmap;
					effectView.setBitmap(highlightBitmap);
					
					dlgHighlight.dismiss();
				}
			});

			btnCancel.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlgHighlight.dismiss();
				}
			});
			
			dlgHighlight.show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_photofirst), Toast.LENGTH_SHORT).show();
		}
	}
	
	 /**
	  * Shows the inverted colours when opened; Done inverts a freshly decoded copy and commits it.
	  */
	 final void showInvertDialog()
	 {
		if (sourceBitmap != null)
		{
			final Dialog dlgInvert = new Dialog(EffectCollageActivity.this, R.style.FullHeightDialog);
			dlgInvert.setTitle("");
			dlgInvert.setContentView(R.layout.invertdialog);
			dlgInvert.setCancelable(false);
			
			invertImage = (ImageView)dlgInvert.findViewById(R.id.image_selected);
			invertImage.setImageBitmap(invertColors(loadScaledBitmap()));


			TextView btnDone = (TextView)dlgInvert.findViewById(R.id.done);
			TextView btnCancel = (TextView)dlgInvert.findViewById(R.id.cancel);
			btnDone.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					invertBitmap = invertColors(loadScaledBitmap());
					sourceBitmap = invertBitmap;
					effectView.setBitmap(invertBitmap);
					
					dlgInvert.dismiss();
				}
			});

			btnCancel.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlgInvert.dismiss();
				}
			});
			
			dlgInvert.show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_photofirst), Toast.LENGTH_SHORT).show();
		}
	}

	 /**
	  * A gallery click sets colorFilterIndex and starts the filter worker. The preview begins as
	  * the plain photo, so Done without a pick commits that reload.
	  */
	 final void showColorFilterDialog()
	 {
		if (sourceBitmap != null)
		{
			final Dialog dlgColorFilter = new Dialog(EffectCollageActivity.this, R.style.FullHeightDialog);
			dlgColorFilter.setTitle("");
			dlgColorFilter.setContentView(R.layout.colorfilterdialog);
			dlgColorFilter.setCancelable(false);
			
			Gallery ga = (Gallery)dlgColorFilter.findViewById(R.id.galleryeffect);
			ga.setAdapter(new ColorFilterAdapter(EffectCollageActivity.this));
			ga.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					colorFilterIndex = position;
					applyColorFilter();
					if (colorFilterBitmap != null)
					{
						colorFilterImage.setImageBitmap(colorFilterBitmap);
					}
				}
			});
			
			colorFilterImage = (ImageView)dlgColorFilter.findViewById(R.id.image_selected);
			colorFilterBitmap = loadScaledBitmap();
			colorFilterImage.setImageBitmap(colorFilterBitmap);
			TextView btnDone = (TextView)dlgColorFilter.findViewById(R.id.done);
			TextView btnCancel = (TextView)dlgColorFilter.findViewById(R.id.cancel);
			btnDone.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (colorFilterBitmap != null)
					{
						sourceBitmap = colorFilterBitmap;
						effectView.setBitmap(sourceBitmap);
					}
					
					dlgColorFilter.dismiss();
				}
			});

			btnCancel.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlgColorFilter.dismiss();
				}
			});
			
			dlgColorFilter.show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_photofirst), Toast.LENGTH_SHORT).show();
		}
	}
	 
	
	 /**
	  * Starts with a horizontal flip preview. The radio group switches between vertical (1) and
	  * horizontal (2), and Done flips a fresh decode with the current mode.
	  */
	 final void showFlipDialog()
	 {
		if (sourceBitmap != null)
		{
			final Dialog dlgFlip = new Dialog(EffectCollageActivity.this, R.style.FullHeightDialog);
			dlgFlip.setTitle("");
			dlgFlip.setContentView(R.layout.flippdialog);
			dlgFlip.setCancelable(false);
			flipImage = (ImageView)dlgFlip.findViewById(R.id.image_selected);
			final RadioGroup rdogrp= (RadioGroup)dlgFlip.findViewById(R.id.rdogrp_flipp);
			flipMode=2;
			flipImage.setImageBitmap(flipBitmap(loadScaledBitmap(),flipMode));


			TextView btnDone = (TextView)dlgFlip.findViewById(R.id.done);
			TextView btnCancel = (TextView)dlgFlip.findViewById(R.id.cancel);
			rdogrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(RadioGroup rGroup, int checkedId) 
			    {
			        // the radio button whose check state has changed
			        RadioButton checkedRadioButton = (RadioButton)rdogrp.findViewById(checkedId);
			        // onCheckedChanged also fires when a button is cleared; only the newly checked
			        // button leads to a redraw.
			        boolean isChecked = checkedRadioButton.isChecked();
			        if (isChecked)
			        {
			        if(checkedId == R.id.rdo_flip_vert)
			        {
			        	flipMode = 1;
			        }else if(checkedId == R.id.rdo_flip_horz)
			        {
			        	flipMode = 2;
			        }
			        	flipImage.setImageBitmap(flipBitmap(loadScaledBitmap(),flipMode));
			        }
			    }
			});
			btnDone.setOnClickListener( new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					sourceBitmap = flipBitmap(loadScaledBitmap(), flipMode);
					
					effectView.setBitmap(sourceBitmap);
					dlgFlip.dismiss();
				}
			});

			btnCancel.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlgFlip.dismiss();
				}
			});
			
			dlgFlip.show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_photofirst), Toast.LENGTH_SHORT).show();
		}
	}
	 
	 
	 /**
	  * Runs on the UI thread and reads the editor's sliders, so it must only be called while that
	  * dialog is open.
	  */
	 final void applyRgbAdjust()
	 {
		 editorBitmap = rotateColorChannels(loadScaledBitmap(), redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress());
		 editorImage.setImageBitmap(editorBitmap);
	 }
	 
	 /**
	  * Handles both ways of choosing a photo. A gallery result resolves its URI to a path. A
	  * camera result ignores data and reads the fixed raw photo file that was passed as
	  * EXTRA_OUTPUT.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        // The gallery path is resolved through MediaStore. A missing or empty path stops here,
	        // before imagePath and sourceBitmap change.
	        if (requestCode == ACTION_TAKE_GALLERY_IMAGE && resultCode == RESULT_OK && null != data)
	        {
	        	String path = getPathFromUri(data.getData());
	        	
	        	if(path == null || path.length()==0)
	                return;
	        	
	        	imagePath = path;
	        	sourceBitmap = loadScaledBitmap();
				effectView.setBitmap(sourceBitmap);
	      }
	        
	      if (requestCode == ACTION_TAKE_CAMERA_IMAGE && resultCode == RESULT_OK)
	      {
	        	  File photoFile = getRawPhotoFile(getApplicationContext());
		    	  Uri photoUri = Uri.fromFile(photoFile);
		    	  // The path comes from the same file URI, so it matches where the camera was told
		    	  // to write.
		    	  imagePath = photoUri.getPath();
		        	
		          if (imagePath.length() != 0)
		          {
		        	  	sourceBitmap = loadScaledBitmap();
						effectView.setBitmap(sourceBitmap);
		           }
	      }
	 }
	
	 /**
	  * Request codes that keep the two onActivityResult branches apart.
	  */
	 private static final int ACTION_TAKE_GALLERY_IMAGE = 2;
	 private static final int ACTION_TAKE_CAMERA_IMAGE = 1;
	 
	 /**
	  * Decodes the file at imagePath in two passes: first bounds only, then pixels with a
	  * power-of-two inSampleSize so the longer side is at most screenHeight; it then rotates the
	  * result per EXIF. Returns null if the file cannot be opened or the rotated copy fails. It is
	  * called many times, on the UI thread and on workers, and each call decodes the file again.
	  */
	 final Bitmap loadScaledBitmap()
	 {
		    Bitmap thumb = null;
		    
		    File f = new File(imagePath);
		    
	        BitmapFactory.Options o1 = new BitmapFactory.Options();
	        o1.inJustDecodeBounds = true;
	        
	        FileInputStream in = null;
	        try
	        {
	        	in = new FileInputStream(f);
	        }
	        catch (FileNotFoundException e)
	        {
	        	e.printStackTrace();
	        	return null;
			}
	        
	        // A bounds-only decode returns no pixels but fills outWidth and outHeight. The stream
	        // is used up afterwards, which is why it is reopened below.
	        BitmapFactory.decodeStream(in, null, o1);
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		    int sampleSize = 1;
		    // Both sides are compared with screenHeight. For example, screenHeight 1920 and a
		    // 4000x3000 photo give log(0.48)/log(0.5) = 1.06, which rounds up to 2, so the sample
		    // size is 4 and the photo decodes at 1000x750.
		    if (o1.outHeight > screenHeight || o1.outWidth > screenHeight)
		    {
		         // smallest power-of-two sample size that fits the longer side into the screen height
		         sampleSize = (int) Math.pow(2.0d, Math.ceil(Math.log((double) screenHeight / Math.max(o1.outHeight, o1.outWidth)) / Math.log(0.5d)));
		    }

		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize = sampleSize;
		    try
		    {
		    	in = new FileInputStream(f);
		    }
		    catch (FileNotFoundException e)
		    {
		    	e.printStackTrace();
		    	return null;
		    }
		     
		    Bitmap decoded = BitmapFactory.decodeStream(in, null, o2);
		    try
		    {
		    	in.close();
		    }
		    catch (IOException e)
		    {
		    	e.printStackTrace();
		    }

		    // Rotating about the origin is enough, because createBitmap with a matrix shifts the
		    // rotated content back to positive coordinates, and true filters it.
		    Matrix matrix = new Matrix();
		    matrix.postRotate(readExifRotation(imagePath));
		    int width = decoded.getWidth();
		    int height = decoded.getHeight();
		     
	        try
	        {
	        	thumb = Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true);
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
		      
		    return thumb;
	 }
	 
	 /**
	  * Dispatches on effectIndex. Indices 0 and 1 start the two tone threads, 2 to 6 start the
	  * collage worker, and other indices do nothing. The guard decodes the whole photo only to
	  * check that it still loads.
	  */
	 final void applySelectedEffect()
	 {
		 if (loadScaledBitmap() != null)
		 {
			 // indices 2 to 6 pixelate with a growing grid size
			 if (effectIndex == 0)
			 {
				 applyBlackWhiteEffect();
			 }
			 else if (effectIndex == 1)
			 {
				 applySepiaEffect();
			 }
			 else if (effectIndex == 2)
			 {
				 gridSize = 4;
				 applyCollageEffect();
			 }
			 else if (effectIndex == 3)
			 {
				 gridSize = 8;
				 applyCollageEffect();
			 }
			 else if (effectIndex == 4)
			 {
				 gridSize = 12;
				 applyCollageEffect();
			 }
			 else if (effectIndex == 5)
			 {
				 gridSize = 16;
				 applyCollageEffect();
			 }
			 else if (effectIndex == 6)
			 {
				 gridSize = 20;
				 applyCollageEffect();
			 }
		 }
	 }
	 
	 /**
	  * Sets the three channel factors for colorFilterIndex and then starts the worker. Index 0
	  * keeps only red, 1 only green, 2 only blue, 3 halves all channels and 4 multiplies them by
	  * 1.5. Other indices leave the factors as they are and start nothing.
	  */
	 final void applyColorFilter()
	 {
		 if (loadScaledBitmap() != null)
		 {
			 if (colorFilterIndex == 0)
			 {
				 redFactor = 1.0;
				 greenFactor = 0.0;
				 blueFactor = 0.0;
				 applyColorFilterAsync();
			 }
			 else if (colorFilterIndex == 1)
			 {
				 redFactor = 0.0;
				 greenFactor = 1.0;
				 blueFactor = 0.0;
				 applyColorFilterAsync();
			 }
			 else if (colorFilterIndex == 2)
			 {
				 redFactor = 0.0;
				 greenFactor = 0.0;
				 blueFactor = 1.0;
				 applyColorFilterAsync();
			 }
			 else if (colorFilterIndex == 3)
			 {
				 redFactor = 0.5;
				 greenFactor = 0.5;
				 blueFactor = 0.5;
				 applyColorFilterAsync();
			 }
			 else if (colorFilterIndex == 4)
			 {
				 redFactor = 1.5;
				 greenFactor = 1.5;
				 blueFactor = 1.5;
				 applyColorFilterAsync();
			 }
		 }
	 }
	 
	 /**
	  * The loading dialog is assigned before the thread starts, so any handler that dismisses
	  * loadingDialog finds this one.
	  */
	 private void applySepiaEffect()
	 {
		 loadingDialog = LoadingDialog.create(EffectCollageActivity.this, "", "");
		 loadingDialog.setCancelable(false);
		 loadingDialog.show();
		 new SepiaEffectThread(this).start();
	 }
	 
	 /**
	  * Shows the loading dialog and then hands the work to BlackWhiteEffectThread, passing this
	  * activity.
	  */
	 private void applyBlackWhiteEffect()
	 {
		 loadingDialog = LoadingDialog.create(EffectCollageActivity.this, "", "");
		 loadingDialog.setCancelable(false);
		 loadingDialog.show();
		 new BlackWhiteEffectThread(this).start();
	 }
	 
	 /**
	  * The worker reads redFactor, greenFactor and blueFactor when it runs; colorFilterHandler
	  * then shows colorFilterBitmap.
	  */
	 private void applyColorFilterAsync()
	 {
		 loadingDialog = LoadingDialog.create(EffectCollageActivity.this, "", "");
		 loadingDialog.setCancelable(false);
		 loadingDialog.show();
		 Thread thr = new Thread()
		 {
			 @Override
			 public void run()
			 {
				 android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				 colorFilterBitmap = scaleChannels(loadScaledBitmap(), redFactor, greenFactor, blueFactor);
				 colorFilterHandler.sendEmptyMessage(0);
			 }
		 };
		 
		 thr.start();
	 }
	 
	 /**
	  * Back closes the activity outright.
	  */
	 @Override
	public void onBackPressed()
	{
		finish();
	}
	 
	 /**
	  * Banner ad view from the layout; onPause, onResume and onDestroy pause, resume and destroy
	  * it along with the activity.
	  */
	 AdView adView;
	 
		class ShareClickListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				shareImage();
			}
		}
		
		/**
		 * Shows the effect list as an alert dialog. The adapter is passed as both the list source
		 * and the click listener, so item taps go to the adapter.
		 */
		class ClipartClickListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(EffectCollageActivity.this).setAdapter(effectListAdapter, effectListAdapter).show();
			}
		}
		
		/**
		 * Opens the system picker on external images; the result comes back to onActivityResult
		 * under ACTION_TAKE_GALLERY_IMAGE.
		 */
		class GalleryClickListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						ACTION_TAKE_GALLERY_IMAGE);
			}
		}
		
		/**
		 * Asks a camera app to write to the raw photo file; onActivityResult reads the same file
		 * back.
		 */
		class CameraClickListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				Uri photoUri = Uri.fromFile(getRawPhotoFile(getApplicationContext()));
				startActivityForResult(createCaptureIntent(photoUri), ACTION_TAKE_CAMERA_IMAGE);
			}
		}
		
		/**
		 * Saves the current frame without a toast and shares that JPEG by file URI through a
		 * chooser.
		 */
		void shareImage()
		{
			
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpg");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savePhotoToGallery(false)));
			startActivity(Intent.createChooser(share, "Share image"));
			
		}
		
		
		@Override
		protected void onDestroy()
		{
			adView.destroy();
			super.onDestroy();
		}

		@Override
		protected void onPause()
		{
			adView.pause();
			super.onPause();
		}

		@Override
		protected void onResume()
		{
			adView.resume();
			super.onResume();
		}
		
		class SaveClickListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
					savePhotoToGallery(true);
			}
		}
		
		/**
		 * Created anew for each collage run; the worker checks that it is set before using it.
		 */
		EffectTask effectTask;
		
		/**
		 * EffectTask is built on the UI thread from one decode plus the screen size. The worker
		 * decodes again, passes that copy and gridSize to pixelEffectWrite, and then effectHandler
		 * shows effectBitmap.
		 */
		private void applyCollageEffect()
		{
			loadingDialog = LoadingDialog.create(EffectCollageActivity.this, "", "");
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			effectTask = new EffectTask(loadScaledBitmap(), screenWidth, screenHeight);
			Thread thr = new Thread()
			{
				@Override
				public void run()
				{
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
					if (effectTask != null)
					{
						Bitmap orig = loadScaledBitmap();
						effectBitmap = effectTask.pixelEffectWrite(orig,gridSize);

						effectHandler.sendEmptyMessage(0);
					}
				}
			};
			
			thr.start();
		}

	  /**
	   * Reruns applyOverlap off the UI thread with the current overlapIndex and opacity, after
	   * which overlapHandler shows overlapBitmap.
	   */
	  final void applyFilterAsync()
	  {
		 loadingDialog = LoadingDialog.create(EffectCollageActivity.this, "", "");
		 loadingDialog.setCancelable(false);
		 loadingDialog.show();
		 Thread thr = new Thread()
		 {
			@Override
			public void run()
			{
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				applyOverlap();
				overlapHandler.sendEmptyMessage(0);
			}
		};
		
		thr.start();
	}
	  
	  /**
	   * Screen metrics are read before any listener exists, so loadScaledBitmap always has its
	   * bound. setupEffectList runs before the clipart listener that uses effectListAdapter is
	   * attached.
	   */
	  @Override
	public void onCreate(Bundle savedInstanceState)
	{
	        super.onCreate(savedInstanceState);
	        // requestWindowFeature must come before setContentView, or the platform throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.neweffect_layout);
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        
	        screenHeight = displaymetrics.heightPixels;
	        screenWidth = displaymetrics.widthPixels;
	        
	        mainFrame = (FrameLayout) findViewById(R.id.MainFrame);
	        effectView = (EffectView) findViewById(R.id.Effectview);
	        galleryButton = (ImageView) findViewById(R.id.btn_gallery);
	        cameraButton = (ImageView) findViewById(R.id.btn_camera);
			saveButton = (ImageView) findViewById(R.id.btn_save);
			shareButton = (ImageView) findViewById(R.id.btn_share);
			clipartButton = (ImageView) findViewById(R.id.btn_clipart);
			saveButton.setOnClickListener(new SaveClickListener());
			
			adView = (AdView)findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
			adView.setAdListener(new AdViewListener(this));
			
			setupEffectList();
			shareButton.setOnClickListener(new ShareClickListener());
			clipartButton.setOnClickListener(new ClipartClickListener());
			galleryButton.setOnClickListener(new GalleryClickListener());
			cameraButton.setOnClickListener(new CameraClickListener());
	}
	
	/**
	 * Draws the view and its children into a new ARGB_8888 bitmap of the view's current size. The
	 * view must already be laid out, since createBitmap rejects a zero width or height.
	 */
	public Bitmap captureView(View view)
	{
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;

    } 
}
