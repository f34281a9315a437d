/*
 * Lets the user place a face picture in a gesture-driven view, then captures the composed layout
 * and a matching mask to cache files and hands their paths to another screen. The picture can be
 * the bundled model with its mask, a gallery pick, a camera shot or a stored picture with its
 * mask. Pictures arrive through button handlers and onActivityResult, are decoded by loadPicture
 * or LoadImageTask with a power-of-two sample size, and end up in modelBitmap, maskBitmap and the
 * two SandboxViews. The isModel and isMine flags, with the saved names, record which source is
 * current and decide whether a mask is captured and sent. A terms dialog is posted one second
 * after start unless a stored preference or an application flag suppresses it.
 */
package com.welrilia.dm.ui.Frizure;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.dm.DM;
import com.welrilia.dm.R;
import com.welrilia.dm.ui.BaseActivity;
import com.welrilia.dm.ui2.BitmapScaler;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.dm.ui2.ImageStorage;
import com.welrilia.gestures.SandboxView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HairstyleFragment extends Fragment {
	
	/**
	 * Shows the chosen picture and takes pan, zoom and rotation gestures; its transform is copied
	 * to maskView before the mask is captured.
	 */
	private SandboxView pictureView;
	/**
	 * Holds the mask for model and stored pictures; it stays INVISIBLE except while the save
	 * handler takes its drawing cache.
	 */
	private SandboxView maskView;	
	/**
	 * Container whose drawing cache becomes the saved image, so whatever it draws at save time is
	 * what gets exported.
	 */
	private RelativeLayout hairLayout;
	
	/**
	 * Rebuilt before each file or stream decode and shared by loadPicture and the background
	 * decode in LoadImageTask.
	 */
	private BitmapFactory.Options decodeOptions;
	/**
	 * True while the bundled model is shown; together with isMine it decides whether the mask is
	 * captured and sent on save.
	 */
	private boolean isModel = true;
	// Holds the terms dialog posted in onStart() until onStop() takes it back.
	private Handler termsHandler = null;
	/**
	 * Last decoded picture; LoadImageTask writes it from the background thread and showResult
	 * reads it on the UI thread.
	 */
	private Bitmap modelBitmap = null;
	private Bitmap maskBitmap = null;
	
	/**
	 * Fallback sizes until the layout listener in onCreateView copies pictureView's measured size;
	 * they set the sample-size bound and the target width for scaleBitmap.
	 */
	private int viewWidth = 320;
	private int viewHeight = 480;
	
	/**
	 * Mirror of the stored "PRIKAZUJ" preference; when it is true, onStart does not post the terms
	 * dialog.
	 */
	private boolean dontShowAgain = false;
	
	/**
	 * Forwarded on save as "ImeSnim" and "ImeMaskSnim"; filled only by request code 4 results and
	 * cleared when any other source is loaded.
	 */
	private String savedImageName = "";
	private String savedMaskName = "";
	
	/**
	 * True after a picture and mask came back from the request code 4 screen.
	 */
	private boolean isMine = false;
	/**
	 * Paths of the last cached capture or stored picture, sent on save as "Putanja" and
	 * "PutanjaMaska".
	 */
	private String picturePath = "";
	private String maskPath = "";
	
	/**
	 * Builds a non-cancelable dialog, so only the close button dismisses it. The dismiss listener
	 * then writes the checkbox state to preferences and reloads it. The application's terms-shown
	 * flag is also set, and onStart checks that flag before posting the dialog.
	 */
	private void showTermsDialog() {
		final Dialog dialog = new Dialog(this.getActivity(), R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.setContentView(R.layout.dialog_uslovi);
		dialog.setCancelable(false);
		TextView tv = (TextView) dialog.findViewById(R.id.tvUslovi);
		TextView tv2 = (TextView) dialog.findViewById(R.id.tvTitle);
		tv.setTypeface(FontLoader.getFont(0));
		tv2.setTypeface(FontLoader.getFont(1));
		tv.setText(Html.fromHtml(this.getResources().getString(R.string.uslovi)));
		Button dugme = (Button) dialog.findViewById(R.id.bmessageDialogClose);
		dugme.setOnClickListener(new OnClickListener() {
	        public void onClick(final View v) {
	            dialog.dismiss();
	        }
	    });
		final CheckBox box= (CheckBox) dialog.findViewById(R.id.checkNePrikazuj);
		
		box.setTypeface(FontLoader.getFont(0));
		// Shows the stored choice, so reopening the dialog keeps the previous tick.
		if(dontShowAgain==true)
		{
			box.setChecked(true);
		}
		else
		{
			box.setChecked(false);
		}
		dialog.setOnDismissListener(new OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The two branches cover every checkbox state; savePreference updates
				// dontShowAgain before loadPreference reads it back.
				if(box.isChecked())
				{
					savePreference(true);
				}
				else if(!box.isChecked())
				{
					savePreference(false);
				}
				loadPreference();
			}
			
		});
		dialog.show();
		((DM)this.getActivity().getApplication()).setTermsShown(true);
	}
	
	/**
	 * Full-screen, cancelable help screen; fonts follow the terms dialog, with index 1 for titles
	 * and index 0 for body text.
	 */
	private void showHelpDialog()
	{
		final Dialog dialog = new Dialog(this.getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.setContentView(R.layout.help_layout_one);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
			
		});
		TextView tv1 = (TextView) dialog.findViewById(R.id.tvTitle);
		TextView tvKorak = (TextView) dialog.findViewById(R.id.tvKorak);
		TextView tvKamera = (TextView) dialog.findViewById(R.id.tvKamera);
		TextView tvGalerija = (TextView) dialog.findViewById(R.id.tvGalerija);
		TextView tvModel = (TextView) dialog.findViewById(R.id.tvModel);
		TextView tvSabloni = (TextView) dialog.findViewById(R.id.tvSabloni);
		TextView tvDalje = (TextView) dialog.findViewById(R.id.tvDalje);
		TextView tvOpis = (TextView) dialog.findViewById(R.id.tvOpis);
		
		tv1.setTypeface(FontLoader.getFont(1));
		tvKorak.setTypeface(FontLoader.getFont(1));
		tvKamera.setTypeface(FontLoader.getFont(0));
		tvGalerija.setTypeface(FontLoader.getFont(0));
		tvModel.setTypeface(FontLoader.getFont(0));
		tvSabloni.setTypeface(FontLoader.getFont(0));
		tvDalje.setTypeface(FontLoader.getFont(0));
		tvOpis.setTypeface(FontLoader.getFont(0));
		
		dialog.show();
	}
	
	/**
	 * Resizes to the given width and keeps the aspect ratio: a 600x800 source at width 320 gives
	 * 800/600*320 = 426.67, truncated to 426. The source is recycled whenever a new bitmap comes
	 * back, so callers must use only the returned bitmap afterwards.
	 */
	private Bitmap scaleBitmap(Bitmap sourceBitmap, int imageWidth)
	{
		int newHeight = (int)((((double) sourceBitmap.getHeight())/((double)sourceBitmap.getWidth())) * ((double)imageWidth));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, imageWidth, newHeight, true);
        if (resizedBitmap != sourceBitmap) {
        	sourceBitmap.recycle();
        }
        return resizedBitmap;
	}
	
	/**
	 * Takes one of two routes. With fromUri the decode runs asynchronously in LoadImageTask and
	 * the method returns "" at once, before the bitmap exists. Otherwise the file at picturePath
	 * is decoded synchronously, corrected by BitmapScaler.adjustBitmap, scaled to viewWidth and
	 * shown. The parameter picturePath shadows the field, so the field is left untouched here.
	 */
	private String loadPicture(Uri pictureUri, SandboxView imageView, boolean fromUri, String picturePath)
	{
		// Cleared first so that a failed decode leaves no earlier bitmap in the field.
		modelBitmap = null;
		
		if(fromUri)
		{
			if(pictureUri!=null)
			{
				LoadImageTask worker = new LoadImageTask();
	    		worker.execute(new Uri[]{pictureUri});
	    		picturePath = ""; 
			}
			else
			{
				picturePath = "";
			}
		}
		else
		{
			decodeOptions = new BitmapFactory.Options();
			// This first pass reads only the dimensions into outWidth and outHeight, without
			// allocating pixels.
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, decodeOptions);
			Log.d("FrizureFragment","Width, height" + Integer.toString(viewWidth)+", "+Integer.toString(viewHeight));
    		Log.d("FrizureFragment","Width Real, Height Real" + Integer.toString(decodeOptions.outWidth)+", "+Integer.toString(decodeOptions.outHeight));
    		
    		// Power-of-two sample size keeping the decoded image near 1.5x the view size
    		int scale = 1;
    		float maxSize = Math.max(viewWidth*1.5f, viewHeight*1.5f);
    		if (decodeOptions.outHeight > maxSize || decodeOptions.outWidth > maxSize) {
    		    // Example with the default 320x480 view: maxSize is 720, and a 3000x4000 photo
    		    // gives log(720/4000)/log(0.5) ≈ 2.47, ceiling 3, so scale 8 and a 375x500 decode.
    		    // Images within 720 on both sides keep scale 1.
    		    scale = (int)Math.pow(2, (int) Math.ceil(Math.log(maxSize / (double) Math.max(decodeOptions.outHeight, decodeOptions.outWidth)) / Math.log(0.5)));
    		}
    		
    		Log.d("FrizureFragment","SCALE FACTOR" + Integer.toString(scale));
    		
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inSampleSize = scale;
			decodeOptions.inPurgeable = true;
			
			modelBitmap = BitmapFactory.decodeFile(picturePath, decodeOptions);
			
			// A null result means the file could not be decoded; the user gets a toast and the
			// view keeps its previous bitmap.
			if(modelBitmap!=null)
	    	{
				modelBitmap = BitmapScaler.adjustBitmap(picturePath, modelBitmap);
				modelBitmap = this.scaleBitmap(modelBitmap, viewWidth);
	    		imageView.setBitmap(modelBitmap);
	    	}
	    	else
	    	{
	    		Toast.makeText(this.getActivity(), this.getActivity().getResources().getString(R.string.ne_moze_slika), Toast.LENGTH_SHORT).show();
	    	}
		}
		
		return picturePath;

	}
	
	/**
	 * Decodes a content Uri off the UI thread behind a cancelable spinner dialog. onPreExecute
	 * shows the dialog, doInBackground decodes into the outer modelBitmap, and onPostExecute hands
	 * the result to showResult. Cancelling the dialog cancels the task, so onCancelled runs
	 * instead and closes the dialog.
	 */
	private class LoadImageTask extends AsyncTask
	{
		/**
		 * Created in onPreExecute, so it exists before onCancelled or showResult touch it.
		 */
		private Dialog progressDialog = null;
		
		
		
		@Override
		protected Object doInBackground(Object... params) {
			return this.decodeImage((Uri[])params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			if(this.progressDialog.isShowing())
			{
				this.progressDialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			this.showResult((Boolean) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			progressDialog.setContentView(R.layout.procesing_image);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().getAttributes().gravity = Gravity.LEFT | Gravity.TOP;
			progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			View loadingIcon = progressDialog.findViewById(R.id.loading_icon);
			Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate360);
			loadingIcon.startAnimation(rotation);
			
			progressDialog.setOnCancelListener(new OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog) {
					// The guard avoids a second cancel; cancel(true) may interrupt the background
					// thread, and the task then delivers onCancelled rather than onPostExecute.
					if(!isCancelled())
					{
						cancel(true);
					}
					
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.prekinuto), Toast.LENGTH_SHORT).show();
				}
				
			});
			
			progressDialog.show();
		}

		
		/**
		 * Opens the stream twice because the bounds pass consumes it; the second stream feeds the
		 * real decode, which uses the same sample-size rule as loadPicture. Returns true only when
		 * a bitmap was produced, and a Uri that cannot be opened ends in false through
		 * FileNotFoundException.
		 */
		protected Boolean decodeImage(final Uri... uris)
		{
			try
    		{
				InputStream imageStream = null;
    			imageStream = getActivity().getContentResolver().openInputStream(uris[0]);
    			
    			decodeOptions = new BitmapFactory.Options();
    			decodeOptions.inJustDecodeBounds = true;
    			BitmapFactory.decodeStream(imageStream,null,decodeOptions);
    			try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    		Log.d("FrizureFragment","Width, height doInBackground" + Integer.toString(viewWidth)+", "+Integer.toString(viewHeight));
	    		Log.d("FrizureFragment","Width Real, Height Real doInBackground" + Integer.toString(decodeOptions.outWidth)+", "+Integer.toString(decodeOptions.outHeight));
	    		
	    		int scale = 1;
	    		float maxSize = Math.max(viewWidth*1.5f, viewHeight*1.5f);
	    		if (decodeOptions.outHeight > maxSize || decodeOptions.outWidth > maxSize) {
	    		    scale = (int)Math.pow(2, (int) Math.ceil(Math.log(maxSize / (double) Math.max(decodeOptions.outHeight, decodeOptions.outWidth)) / Math.log(0.5)));
	    		}
	    		
	    		Log.d("FrizureFragment","SCALE FACTOR doInBackground" + Integer.toString(scale));
	    		
	    		decodeOptions.inJustDecodeBounds = false;
				decodeOptions.inSampleSize = scale;
				decodeOptions.inPurgeable = true;
				imageStream = getActivity().getContentResolver().openInputStream(uris[0]);
				modelBitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
				try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	    
		    	if(modelBitmap!=null)
		    	{
		    		// The file path is looked up for the adjustment; getRealPathFromUri gives null
		    		// when the provider has no DATA column.
		    		modelBitmap = BitmapScaler.adjustBitmap(getRealPathFromUri(getActivity(), uris[0]), modelBitmap);
		    		modelBitmap = scaleBitmap(modelBitmap, viewWidth);
		    		return true;
		    	}
				
				return false;
    		}
    		catch(FileNotFoundException e)
    		{
    			return false;
    		}
		}
		
		/**
		 * Runs on the UI thread. Only a successful decode replaces the picture; it also marks the
		 * source as neither model nor stored and clears the saved names. Every failure shows the
		 * same toast, and the dialog is dismissed last on all paths.
		 */
		protected void showResult(final Boolean result)
		{
			super.onPostExecute(result);
			
			if(result)
			{
				if(modelBitmap!=null)
		    	{
		    		pictureView.setBitmap(modelBitmap);
		    		isModel = false;
		    		isMine = false;
		    		savedImageName = "";
		    		savedMaskName = "";
		    	}
		    	else
		    	{
		    		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ne_moze_slika), Toast.LENGTH_SHORT).show();
		    	}
			}
			else
			{
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ne_moze_slika), Toast.LENGTH_SHORT).show();
			}
			
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * The removal method was renamed in Jelly Bean and older releases only have
	 * removeGlobalOnLayoutListener, so the call is chosen by SDK level.
	 */
	public static void removeLayoutListener(final View v, final ViewTreeObserver.OnGlobalLayoutListener listener) {
	    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
	        v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	    } else {
	        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	    }
	}
	
	/**
	 * Starts the camera with request code 2 and asks it to write into a prepared cache file. The
	 * file's Uri and path are stored on the hosting BaseActivity, and onActivityResult reads the
	 * path back from there. Nothing launches when the device has no camera, no app handles the
	 * capture intent or the file cannot be created.
	 */
	protected void openCamera()
	{
		Context context = this.getActivity();
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
    		Toast.makeText(this.getActivity(), context.getString(R.string.uredjaj_nema_kameru), Toast.LENGTH_SHORT).show();
    	}
        else
        {
        	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            
            File imageFile = null;
            // resolveActivity returns null when no app can take the picture, and then the button
            // does nothing.
            if (cameraIntent.resolveActivity(((BaseActivity)this.getActivity()).getPackageManager()) != null) {
             
            	try {
            		imageFile = ImageStorage.prepareCacheFile(this.getActivity(), "Kamera", "dm_picture");
	            } catch (IOException ex) {
	            	Toast.makeText(context, context.getString(R.string.problem_foto), Toast.LENGTH_SHORT).show();
	            }
	               
	            if (imageFile != null) {
	            	Uri fileUri = Uri.fromFile(imageFile);
	            	((BaseActivity)this.getActivity()).setPhotoUri(fileUri);
	            	((BaseActivity)this.getActivity()).setPhotoPath(fileUri.getPath());
	            	
	                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ((BaseActivity)this.getActivity()).getPhotoUri());

	                this.startActivityForResult(cameraIntent, 2);
	            }
            }    
        }
	}
	
	public void loadPreference(){
		// "PRIKAZUJ" holds dontShowAgain, and the current field value is
		// the default when nothing is stored.
		SharedPreferences settings = this.getActivity().getSharedPreferences("Podesavnja", Context.MODE_PRIVATE);
		dontShowAgain = settings.getBoolean("PRIKAZUJ", dontShowAgain);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		final View rootView = inflater.inflate(R.layout.activity_frizure, container, false);
		
		this.pictureView = (SandboxView) rootView.findViewById(R.id.send);		
		this.maskView = (SandboxView) rootView.findViewById(R.id.sendMask);
		this.maskView.setVisibility(View.INVISIBLE);
		this.hairLayout = (RelativeLayout) rootView.findViewById(R.id.layoutFrizura);
		Button saveButton = (Button) rootView.findViewById(R.id.btnSavePicture);
		
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Enabling the drawing cache renders hairLayout into a bitmap; it is turned off
				// right after so the cache is not kept.
				hairLayout.setDrawingCacheEnabled(true);
				Bitmap bmp = hairLayout.getDrawingCache();
				picturePath=ImageStorage.saveToCache(getActivity(), bmp, "Kamera", "image", false);
				hairLayout.setDrawingCacheEnabled(false);
				// Only model and stored pictures have a matching mask, so only those capture one.
				if(isModel || isMine)
				{
					// Align the mask with the picture's current transform before capturing it
					maskView.setTransform(pictureView.getOffsetX(), pictureView.getOffsetY(), pictureView.getZoom(), pictureView.getAngle(), pictureView.getTransformState());
					// The mask view is made visible just while its cache is drawn and is hidden
					// again right after.
					maskView.setVisibility(View.VISIBLE);
					maskView.setDrawingCacheEnabled(true);
					bmp = maskView.getDrawingCache();
					maskPath=ImageStorage.saveToCache(getActivity(), bmp, "Kamera", "mask", true);
					maskView.setDrawingCacheEnabled(false);
					maskView.setVisibility(View.INVISIBLE);
					
					Log.d("FrizureFragment", "Is model: true");
				}
				
				// The next screen is launched only when saveToCache gave a non-empty path.
				if(picturePath.compareTo("")!=0)
				{
					// Gallery and camera pictures have no mask, so a path left from an earlier
					// capture or stored picture is cleared instead of being forwarded.
					if(!isModel && !isMine)
					{
						maskPath = "";
					}
					Intent intent = new Intent("com.welrilia.dm.FRIZ_POD");
					intent.putExtra("Putanja", picturePath);
					intent.putExtra("PutanjaMaska", maskPath);
					intent.putExtra("ImeSnim", savedImageName);
					intent.putExtra("ImeMaskSnim", savedMaskName);
					intent.putExtra("IsModel", isModel);
					intent.putExtra("IsMoje", isMine);
					startActivity(intent);
				}
			}
			
		});
		
		
		Button btnModel = (Button) rootView.findViewById(R.id.btnModel);
		btnModel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restores the bundled model and mask, both scaled to the current view width, and
				// drops any names from a stored picture.
				isModel = true;
				isMine = false;
				savedImageName = ""; 
				savedMaskName = "";
				modelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.model);
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maska);
				modelBitmap = scaleBitmap(modelBitmap, viewWidth);
    			maskBitmap = scaleBitmap(maskBitmap, viewWidth);
				pictureView.setBitmap(modelBitmap);
				maskView.setBitmap(maskBitmap);
			}
		});
		
		Button btnMoje = (Button) rootView.findViewById(R.id.btnMoje);
		btnMoje.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored-picture screen returns its paths and names under request code 4.
				Intent intent = new Intent("com.welrilia.dm.MOJE_FOTKE");
				startActivityForResult(intent, 4);
			}
		});
		
		Button btnTakePhoto = (Button) rootView.findViewById(R.id.btnTakePictire);
		btnTakePhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});
		
		Button btnGetPicture = (Button) rootView.findViewById(R.id.btnGetPicture);
		btnGetPicture.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
		        // Uses request code 1. With more than one picker app the intent is wrapped in a
		        // chooser; with exactly one it starts directly.
		        Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_PICK);
		        PackageManager manager = getActivity().getPackageManager();
		        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
		        if (infos.size() > 1) {
		            intent = Intent.createChooser(intent, "Izaberite sliku iz:");
		            startActivityForResult(intent, 1);
		        } else {
		            startActivityForResult(intent, 1);
		        }
		    }
		});
		
		Button buttonHelp = (Button) rootView.findViewById(R.id.help);
		buttonHelp.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				showHelpDialog();
			}
		});
		
		// Runs after the first layout, when the measured size is known, and loads the model and
		// mask at that width. It then unregisters itself, so it runs once per created view.
		pictureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    	    @Override
    	    public void onGlobalLayout() {
    	    	viewWidth = pictureView.getWidth();
    	    	viewHeight = pictureView.getHeight();
    	    	// a re-created view shows the model again, so the source is the model again
    	    	isModel = true;
    	    	isMine = false;
    	    	
    	    	modelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.model);
    	    	maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maska);
    			
    	    	modelBitmap = scaleBitmap(modelBitmap, viewWidth);
    			maskBitmap = scaleBitmap(maskBitmap, viewWidth);
    			pictureView.setBitmap(modelBitmap);
    			maskView.setBitmap(maskBitmap);
    	        
    	        removeLayoutListener(pictureView, this);
    	    }
    	});		
		
		
		
		TextView tv = (TextView) rootView.findViewById(R.id.tvTitle);
		tv.setTypeface(FontLoader.getFont(1));
		
		btnGetPicture.setTypeface(FontLoader.getFont(0));
		btnModel.setTypeface(FontLoader.getFont(0));
		btnMoje.setTypeface(FontLoader.getFont(0));
		saveButton.setTypeface(FontLoader.getFont(0));
		btnTakePhoto.setTypeface(FontLoader.getFont(0));
		return rootView;
	}
	
	
	/**
	 * Returns null when the resolver has no cursor, no row or no DATA column. The cursor is closed
	 * in finally on every path.
	 */
	public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try { 
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            
            if(cursor==null)
            {
            	return null;
            }
            
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if(column_index < 0 || !cursor.moveToFirst())
            {
            	return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent results)
	{
		super.onActivityResult(requestCode, resultCode, results);
		
		
		// Only successful results are handled; a cancelled pick or capture leaves the current
		// picture and flags unchanged.
		if(resultCode==Activity.RESULT_OK)
		{
			if(requestCode == 1) 
			{
				if(results!=null)
				{
					Uri pickedImage = results.getData();
					if(pickedImage!=null)
					{
						Log.d("FrizureFragment", "Select picture URI = "+pickedImage.toString());
						
						// The source flags are set by showResult, once the picture is shown.
						loadPicture(pickedImage, pictureView, true, "");
					
	
					}
					else
					{
						Toast.makeText(this.getActivity(), this.getActivity().getResources().getString(R.string.ne_moze_slika), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(this.getActivity(), this.getActivity().getResources().getString(R.string.ne_moze_slika), Toast.LENGTH_SHORT).show();
				}
			}
			else if(requestCode == 2)
			{
				if (resultCode == Activity.RESULT_OK) {
	            	// The path saved on the activity in openCamera points at the file the camera
	            	// wrote. Decoding is synchronous, so the flags are set after the picture is
	            	// shown, or after the toast if decoding failed.
	            	loadPicture(null, pictureView, false, ((BaseActivity)this.getActivity()).getPhotoPath());
				        
					isModel = false;
					isMine = false;
					savedImageName = ""; 
					savedMaskName = "";
					
	            }
			}
			else if(requestCode == 4)
			{
				if (resultCode == Activity.RESULT_OK) {
					// Both files are decoded at full size, with no sampling or scaleBitmap, and
					// are only corrected by BitmapScaler. The mask is read only when the picture
					// path is non-empty, but the flags switch to a stored source either way.
					picturePath = results.getStringExtra("PutKaSlici");
					maskPath = results.getStringExtra("PutKaModelu");
					savedImageName = results.getStringExtra("ImeSnim");
					savedMaskName = results.getStringExtra("ImeMaskSnim");
					Log.d("FrizureFragment", "Putanja ka slici: "+picturePath);
					Log.d("FrizureFragment", "Putanja ka maski: "+maskPath);
					Log.d("FrizureFragment", "Ime za snimanje slika: "+savedImageName);
					Log.d("FrizureFragment", "Ime za snimanje maska: "+savedMaskName);
					
					if(picturePath.compareTo("")!=0)
					{
						modelBitmap = BitmapFactory.decodeFile(picturePath);
						if(modelBitmap!=null)
						{
							modelBitmap = BitmapScaler.adjustBitmap(picturePath, modelBitmap);
							pictureView.setBitmap(modelBitmap);
						}
						
						maskBitmap = BitmapFactory.decodeFile(maskPath);
						if(maskBitmap!=null)
						{
							maskBitmap = BitmapScaler.adjustBitmap(maskPath, maskBitmap);
							maskView.setBitmap(maskBitmap);
						}
						
					}
					isModel = false;
					isMine = true;
	            }
			}
			else if(requestCode == 3)
			{
				// Request code 3 carries a file path in the "Putanja" extra and takes the
				// synchronous file route of loadPicture; the source flags are not changed here.
				String path = results.getStringExtra("Putanja");
				Log.d("FrizureFragment", "Result TAKE PHOTO"+path);
				loadPicture(null, pictureView, false, path);
			}
		}
	}
	
	
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Sets the field first and then stores it with commit, which writes synchronously, so the
	 * loadPreference call right after it in the dismiss listener reads the new value.
	 */
	public void savePreference(boolean prikazuj){
		this.dontShowAgain = prikazuj;
		SharedPreferences settings = this.getActivity().getSharedPreferences("Podesavnja", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("PRIKAZUJ", this.dontShowAgain);
		editor.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Loaded before onStart so that the stored choice decides whether the terms dialog is
		// posted.
		loadPreference();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(dontShowAgain==false)
		{
			if(!((DM)this.getActivity().getApplication()).isTermsShown())
			{
				termsHandler = new Handler();
				// The terms dialog opens 1000 ms later and only when neither the stored preference
				// nor the application flag suppresses it, and the screen is still shown then.
				termsHandler.postDelayed(new Runnable() {
	            @Override
	              public void run() {
	            	  showTermsDialog();
	              }
				}, 1000);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// termsHandler stays null when onStart posted nothing; otherwise the pending Runnable is
		// dropped so the dialog cannot open after the fragment stops.
		if(termsHandler != null)
		{
			termsHandler.removeCallbacksAndMessages(null);
		}
		System.gc();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
