/*
 * Static helpers for a puzzle app: bitmap sizing, decoding, EXIF rotation and rounding,
 * orientation and unit conversion, view cleanup, preference storage and device checks. Image
 * loading runs loadScaledBitmap → tryDecodeBitmap → decodeBitmap → rotateBitmap.
 * calculateInSampleSize picks the downsampling factor for that chain. The chain steps down to
 * cheaper pixel formats and larger sample sizes when memory runs out. loadSettings and
 * saveSettings share one preferences file and key set, so they must change together.
 */
package com.tortaren;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.tortaren.model.AppSettings;

import java.io.File;

public class Utils
{
	/**
	 * Orientation codes returned by getScreenOrientation and accepted by lockOrientation.
	 */
	public static final int LANDSCAPE = 1;
	public static final int PORTRAIT = 2;
	
	/**
	 * Returns a power of two, or 1 when the image already fits. For example, 4000x3000 to 1000x750
	 * halves to 2000x1500; factor 2 gives 1000x750, which no longer strictly exceeds the request,
	 * so the result is 2.
	 */
	public static int calculateInSampleSize(int width, int height, int requestedWidth, int requestedHeight)
	{
	    int inSampleSize = 1;

	    if (height > requestedHeight || width > requestedWidth)
	    {
	    	final int halfHeight = height / 2;
	    	final int halfWidth = width / 2;
	    	// Double the sample size while both halved dimensions still exceed the requested ones
	    	while (halfHeight / inSampleSize > requestedHeight && halfWidth / inSampleSize > requestedWidth)
	    		inSampleSize *= 2;
	    }
	    
	    return inSampleSize;
	}
	
	public static int getScreenOrientation(Context context)
	{
		int orientation = context.getResources().getConfiguration().orientation;
		// Any configuration other than portrait, including undefined, counts as LANDSCAPE.
		return orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT : LANDSCAPE;
	}
	
	public static int dpToPx(Context context, int dp)
	{
        Resources r = context.getResources();
        // The cast truncates toward zero, so fractional pixel results are rounded down.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return pixels;
	}
	
	public static long halfMinutesToMillis(long halfMinutes)
	{
		// Each unit is 30 seconds, so 3 half-minutes gives 90000 milliseconds.
		return halfMinutes * 30 * 1000;
	}
	
	/**
	 * Returns 0 when the file cannot be read and for flipped, transposed or undefined EXIF
	 * orientations, so those images are left unrotated.
	 */
	private static int getExifRotation(String filename)
	{
		ExifInterface exif = null;
		int orientation = -1;
		try
		{
			exif = new ExifInterface(filename);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		}
		catch (Exception e)
		{
		}
		
		int degree = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			degree = 90;
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			degree = 180;
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			degree = 270;
		return degree;
	}
	
	/**
	 * When the options request bounds only, 90 or 270 degree images get outWidth and outHeight
	 * swapped so callers size for the upright image. The passed source is recycled whenever
	 * rotation produced a new bitmap, so callers must use only the returned one.
	 */
	public static Bitmap rotateBitmap(Context context, Bitmap source, String path, Options options)
	{
		int degree = getExifRotation(path);
		if ((degree == 90 || degree == 270) && options.inJustDecodeBounds)
		{
			int temp = options.outWidth;
			options.outWidth = options.outHeight;
			options.outHeight = temp;
		}
		
		// A bounds-only decode yields null here, so the swap above must come before this return.
		if (source == null)
			return null;
		
		if (degree != 0)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), 
					matrix, true);
			if (rotated != source)
			{
				source.recycle();
				source = null;
			}
			source = rotated;
			return source;
		}
		else
			return source;
	}
	
	public static Bitmap loadScaledBitmap(Context context, String path, int photoW, int photoH, 
			int targetW, int targetH)
	{
		int inSampleSize = calculateInSampleSize(photoW, photoH, targetW, targetH);
		// up to four attempts to load a bitmap, retrying only when memory ran out
		PuzzlePiece piece = tryDecodeBitmap(context, path, inSampleSize, Bitmap.Config.ARGB_8888, 
				targetW, targetH);
		// Status 0 means decoding gave null rather than running out of memory, so no retry happens
		// and null is returned. The fallback first halves bytes per pixel with RGB_565, then
		// halves the dimensions with double the sample size.
		if (piece.status < 0)
		{
			piece = tryDecodeBitmap(context, path, inSampleSize, Bitmap.Config.RGB_565, 
					targetW, targetH);
			if (piece.status < 0)
				piece = tryDecodeBitmap(context, path, inSampleSize * 2, Bitmap.Config.ARGB_8888,
						targetW, targetH);
			if (piece.status < 0)
				piece = tryDecodeBitmap(context, path, inSampleSize * 2, Bitmap.Config.RGB_565,
						targetW, targetH);
		}
		return piece.bitmap;
	}
	
	public static Bitmap decodeBitmap(Context context, String imagePath, Options options)
	{
		// The case-insensitive "Default" path loads the bundled image and skips EXIF rotation.
		if (imagePath.equalsIgnoreCase("Default"))
			return BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.default_image, options);
		else
		{
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			// rotate if needed
			bitmap = Utils.rotateBitmap(context, bitmap, imagePath, options);
			return bitmap;
		}
	}
	
	/**
	 * Builds a new ARGB bitmap with 10 px rounded corners and a yellow border; the input bitmap is
	 * neither changed nor recycled.
	 */
	public static Bitmap roundBitmap(Bitmap bitmap)
	{
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), 
	    		bitmap.getHeight(), Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    final float roundPx = 10;

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    // Only the alpha of this opaque rounded rectangle matters: it acts as the mask for the
	    // SRC_IN draw below.
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
	    // SRC_IN keeps the photo's pixels only where the mask is opaque, which cuts off the
	    // corners.
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	    
	    paint.setStyle(Style.STROKE);
	    // The stroke is centred on the bitmap edge, so about half of the 4 px border falls outside
	    // and is clipped.
	    paint.setStrokeWidth(4);
	    paint.setColor(Color.YELLOW);
	    canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
	    
	    return output;
	}
	
	/**
	 * status is 1 on success, 0 when decoding returned null, and -1 on out of memory. The result is
	 * stretched to exactly targetW x targetH.
	 */
	public static PuzzlePiece tryDecodeBitmap(Context context, String path, int inSampleSize, 
			Bitmap.Config config, int targetW, int targetH)
	{
		Bitmap temp = null;
		PuzzlePiece piece = new PuzzlePiece();
		piece.status = 1;
		try
		{
			Options options = new Options();
			options.inPreferredConfig = config;
			options.inSampleSize = inSampleSize;
			// Bounds-only mode stays off so rotateBitmap leaves outWidth and outHeight as they
			// are.
			options.inJustDecodeBounds = false;
			temp = Utils.decodeBitmap(context, path, options);
			if (temp == null)
				piece.status = 0;
			else
				piece.bitmap = Bitmap.createScaledBitmap(temp, targetW, targetH, true);
		}
		catch (OutOfMemoryError e)
		{
			piece.status = -1;
		}
		finally
		{
			// createScaledBitmap can return the same object when the size already matches, and
			// that object must not be recycled. If scaling ran out of memory, the decoded
			// intermediate is still freed here.
			if (temp != null && temp != piece.bitmap)
				temp.recycle();
		}
		return piece;
	}
    
	public static File getPicturesDirectory()
	{
		// Prefers DCIM and falls back to Pictures without checking that Pictures exists.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!dir.exists())
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return dir;
	}
	
	public static void lockOrientation(Activity activity, int orientation)
	{
		// Values other than LANDSCAPE and PORTRAIT leave the requested orientation unchanged.
		if (orientation == LANDSCAPE)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (orientation == PORTRAIT)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public static void recycleView(View view)
	{
		try
		{
			if (view != null)
			{
				// Clearing the drawable callback drops the drawable's reference back to this view.
				if (view.getBackground() != null)
					view.getBackground().setCallback(null);
				if (view instanceof ImageView)
				{
					ImageView target = (ImageView) view;
					target.setImageBitmap(null);
				}
				else if (view instanceof ViewGroup)
				{
					ViewGroup viewGroup = (ViewGroup) view;
					// Children are cleared depth-first before removeAllViews detaches them, and
					// any exception stops the walk silently.
					for (int i = 0; i < viewGroup.getChildCount(); i++)
					{
						View child = viewGroup.getChildAt(i);
						recycleView(child);
					}
					viewGroup.removeAllViews();
				}
			}
		}
		catch (Exception e) {}
	}
	
	public static AppSettings loadSettings(Context context)
	{
		// The keys and defaults here must match saveSettings, or saved values are read back as
		// defaults.
		SharedPreferences prefs = context.getSharedPreferences("APPDATA", Activity.MODE_PRIVATE);
		return new AppSettings(prefs.getString("FILE_BROWSER_PATH", "/"), 
				prefs.getBoolean("SHOW_BORDERS", true),
				prefs.getBoolean("VIBRATION", true),
				prefs.getInt("SECONDS_AFTER_START", 0),
				prefs.getBoolean("SOUND", true));
	}
	
	public static void saveSettings(AppSettings settings, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("APPDATA", Activity.MODE_PRIVATE);
		prefs.edit()
		.putString("FILE_BROWSER_PATH", settings.browserPath)
		.putBoolean("SHOW_BORDERS", settings.showBorders)
		.putBoolean("VIBRATION", settings.vibration)
		.putInt("SECONDS_AFTER_START", settings.secondsAfterStart)
		.putBoolean("SOUND", settings.sound)
		.commit();
	}
	
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True whenever an active network is reported, even if it has no working connection.
		return connectivityManager.getActiveNetworkInfo() != null;
	}
	
	public static boolean isScreenOn(Context context)
	{
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}
	
	public static boolean hasPermissions(Context context, String... permissions)
	{
	  // Below API 23, or with a null context or permission array, this returns true; an empty
	  // array also returns true. The first denied permission returns false.
	  if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null)
	  {
	    for (String permission : permissions)
	    {
	      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
	        return false;
	    }
	  }
	  return true;
	}
	
	public static void vibrate(Context context)
	{
		Vibrator v = (Vibrator) context.getSystemService(
				Context.VIBRATOR_SERVICE);
		// Vibrate once for 100 milliseconds. Pattern format is {delay, vibrate, sleep, vibrate, sleep,...}
		// A repeat index of -1 means the pattern is not repeated.
		if (v != null)
			v.vibrate(new long[] {0, 100, 1000}, -1);
	}
	
}
