/*
 * Hosts the game's GL view inside a layered layout and forwards every Activity lifecycle, input
 * and result callback to an SDKWrapper, plus some to QsmyHelper and PluginUtil. init builds the
 * layout, and onCreate then registers the GL view with the plugin layer and creates the wrapper,
 * which the later callbacks call without a null check. On pause, a full-screen image is shown on
 * top and filled with a snapshot read from the GL thread, so the last frame stays visible while
 * rendering is stopped; onResume hides it again. Keyboard-related resizing is done by changing the
 * GL view's bottom margin.
 */
package org.cocos2dx.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.plugin.PluginUtil;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.SDKWrapper;

import cc.solrelor.qinsmoon.R;

public class QsmyActivity extends Cocos2dxActivity implements QsmyHelper.QsmyHelperListener
{
    private static final String TAG = QsmyActivity.class.getSimpleName();
    /**
     * Bottom margin in pixels that adjustGLView applies to the GL view; static, so it is shared by
     * all instances.
     */
    protected static int mGLSurfaceViewBottomMargin = 0;
    /**
     * Cover image shown while paused; it must exist before onResume or onPause run, since both use
     * it unguarded.
     */
    protected static ImageView mBgView;
    /**
     * Starts true and is overwritten from SharedPreferences in addShortCut.
     */
    protected static boolean IsNewUser = true;
    private SDKWrapper mSDKWrapper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
  	  
    	super.onCreate(savedInstanceState);
    	
    	that.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	QsmyHelper.init(that,  this);
    	PluginWrapper.init(that);
        // Relies on mGLSurfaceView having already been assigned by init.
        PluginWrapper.setGLSurfaceView(mGLSurfaceView);

    	// add shortcut icon to launcher of current android system
    	addShortCut();
    	
    	// Created after super.onCreate; every lifecycle override below dereferences it, so none
    	// may run before this line.
    	mSDKWrapper = new SDKWrapper();
    	mSDKWrapper.onCreate(this, savedInstanceState);
    	
    }
    
    @Override
	public void init() {
    	
    	  // Children of the FrameLayout are drawn in the order added: the edit text first, then
    	  // the GL layout over it, then mBgView on top of everything.
    	  ViewGroup.LayoutParams framelayout_params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
                  ViewGroup.LayoutParams.FILL_PARENT);
        FrameLayout framelayout = new FrameLayout(that);
        framelayout.setLayoutParams(framelayout_params);

        ViewGroup.LayoutParams edittext_layout_params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Cocos2dxEditText edittext = new Cocos2dxEditText(that);
        edittext.setLayoutParams(edittext_layout_params);

        framelayout.addView(edittext);

        mGLSurfaceView = onCreateView();
        
        LinearLayout glLayout = new LinearLayout(that);
        glLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
        glLayout.addView(mGLSurfaceView);
      
        framelayout.addView(glLayout);
        

        // On emulators, requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil.
        if (isAndroidEmulator())
           mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        mCocos2dxRenderer = new Cocos2dxRenderer();
        mGLSurfaceView.setCocos2dxRenderer(mCocos2dxRenderer);
        mGLSurfaceView.setCocos2dxEditText(edittext);


        ViewGroup.LayoutParams bg_layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBgView = new ImageView(that);
        framelayout.addView(mBgView, bg_layoutParams);

        // Set framelayout as the content view
        setContentView(framelayout);
        

        }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Key presses reach the GL view only while a web view is showing, and are consumed then;
        // otherwise false is returned and super is not called.
        if(QsmyHelper.mIsWebViewShowing){
        	mGLSurfaceView.onKeyDown(keyCode, event);
        	ret = true;
        }

        return ret;
    }
    
	/**
	 * Reads the current frame with glReadPixels, so it must run on the GL thread, as onPause
	 * arranges; returns null when the renderer has no GL10 yet.
	 */
	protected Bitmap screenshot() {
		
		DisplayMetrics dm = new DisplayMetrics();
	    that.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    int height = dm.heightPixels;
	    int width = dm.widthPixels;
	    int screenshotSize = width * height;
	    
	    GL10 gl = mCocos2dxRenderer.getGL10();
	    
	    if (gl == null) {
            return null;
        }
        
        int[] pixelArray = new int[screenshotSize];
        int[] modifiedArray = new int[screenshotSize];

        IntBuffer pixelBuffer = IntBuffer.wrap(pixelArray);
        pixelBuffer.position(0);
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
        int pixels = 0;
        int tempA = 0;
        // swap red and blue channels and flip the image vertically
        for (int y = 0; y < height; y++) {
            tempA = y * width;
            for (int x = 0; x < width; x++) {
                pixels = pixelArray[x + tempA];
                // Keeps bytes 0 and 2 and swaps bytes 1 and 3, e.g. 0x11223344 becomes 0x11443322.
                int temp = (pixels & 0xFF00FF00);
                temp |= ((pixels << 16) & 0x00FF0000);
                temp |= ((pixels >> 16) & 0x000000FF);
                // GL rows start at the bottom, so row y is written to row height-y-1; with height
                // 1920, row 0 lands in row 1919.
                modifiedArray[(height - y - 1) * width + x] = temp;
            }
        }
        
        // RGB_565 drops the alpha channel.
        return Bitmap.createBitmap(modifiedArray, width, height, Bitmap.Config.RGB_565);
	
	}    
    
    @Override
    protected void onStart() {
    	super.onStart();
        mSDKWrapper.onStart();
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
        mSDKWrapper.onRestart();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        mSDKWrapper.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        mSDKWrapper.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        mSDKWrapper.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        mSDKWrapper.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		mSDKWrapper.dispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
        
        mSDKWrapper.onWindowFocusChanged(hasFocus);
        
    }
	
    @Override
    protected void onResume() {
      super.onResume();
      mSDKWrapper.onResume();
      QsmyHelper.onResume();
      PluginUtil.onResume();
    
      // Hides the cover that onPause showed once rendering is back.
      mBgView.setVisibility(View.INVISIBLE);
  }
    
    @Override
    protected void onStop() {
    	super.onStop();
        mSDKWrapper.onStop();
       	PluginUtil.onStop();
    }
    
    @Override
    protected void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
        mSDKWrapper.onNewIntent(intent);
        PluginUtil.onNewIntent(intent);
    }
	 
  
  @Override
  protected void onPause() {
  	super.onPause();
      mSDKWrapper.onPause();
  	  QsmyHelper.onPause();
  	  PluginUtil.onPause();
      // Shown immediately so the paused GL surface is hidden until the snapshot arrives.
      mBgView.setVisibility(View.VISIBLE);

      // The pixel read has to happen on the GL thread, and the ImageView may only be touched on
      // the UI thread, hence the two hops; a null snapshot leaves the image as it was.
      runOnGLThread(new Runnable() {
    	    @Override
    	    public void run() {
    	        final Bitmap bmp = screenshot();
                runOnUiThread(new Runnable() {
        	        @Override
        	        public void run() {
        	            if (bmp != null) {
        	            	
        	                mBgView.setImageBitmap(bmp);
        	            }
        	        }
        	    });
    	    }
    	});
      
  }
	
    public void adjustGLView(){
      LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      // Only the bottom margin changes, so the GL view is shortened from below, e.g. by 300 pixels
      // when the margin is 300.
      parm.setMargins(0, 0, 0, mGLSurfaceViewBottomMargin);
      mGLSurfaceView.setLayoutParams(parm);
    }
	 
	
	
  public void  adjustEditTextMultiGLSurfaceView(int height){

    
    mGLSurfaceViewBottomMargin = height;
    
    // Values of -1 or less are stored but not applied until a later call or revertGLSurfaceView.
    if(mGLSurfaceViewBottomMargin > -1){
    	adjustGLView();
    }

    
  }
  
  public void revertGLSurfaceView(){

	  mGLSurfaceViewBottomMargin = 0;

      adjustGLView();

   
   }
  
  protected final static boolean isAndroidEmulator() {
      String model = Build.MODEL;
      String product = Build.PRODUCT;
      if (product == null) {
          product = "";
      }
      // A null product becomes empty so the checks cannot throw; a product such as "sdk_phone"
      // matches through "sdk_".
      return product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
  }

    public void quitGame() {

        // If the wrapper has its own quit flow it runs that flow; otherwise message code 8 is
        // posted to QsmyHelper's handler.
        if (mSDKWrapper.HasQuitGame()) {
            mSDKWrapper.QuitGame();
        }else{
            Message msg = new Message();
            msg.what = 8;
            QsmyHelper.mHandler.sendMessage(msg);
        }


    }

	@Override
	public void exitGame() {
        Message msg = new Message();
        msg.what = 10;
        QsmyHelper.mHandler.sendMessage(msg);
	}

	public void onQuit() {
		PluginUtil.onDestroy();
	}


	/**
	 * add shortcut icon to launcher, if current android system support.
	 */
	protected void addShortCut() {
		
		// Continues only when this instance is the one stored in that.
		if(this != that) return;
		
		String qinsmoonShortcut = "qinsmoonShortcut";
		SharedPreferences settings = that.getSharedPreferences(qinsmoonShortcut, MODE_PRIVATE);
		// The flag defaults to true, so a missing preference counts as a new user.
		QsmyActivity.IsNewUser = settings.getBoolean("NewUser", true);
		
		if (!QsmyActivity.IsNewUser) return;

		// The flag is cleared and committed before the broadcast, so the shortcut is requested at
		// most once while these preferences persist.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("NewUser", false);
		editor.commit();
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// Asks the launcher not to add a second copy of an existing shortcut.
		shortcutintent.putExtra("duplicate", false);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut launches this activity's own class as a main launcher entry.
		intent.setClassName(that, that.getClass().getName());
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(that, R.drawable.icon));

		that.sendBroadcast(shortcutintent);

	}
    
    
    
}
