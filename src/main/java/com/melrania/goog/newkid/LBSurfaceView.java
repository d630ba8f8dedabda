/*
 * Drives a full-screen OpenGL ES surface whose pixels come from a native library, and prepares the
 * HTML and CSS pages the app shows next to it. The constructor loads the native side through
 * jniOnCreate, then starts InitSetup in the background, which copies, downloads, generates and
 * rescales files in the app files directory. createBuffer allocates a paletted texture buffer and
 * stores the surface size that both the touch mapping and the Renderer read. The Renderer uploads
 * that buffer only while the native surface lock is held. Touches and button callbacks go to
 * native methods or to the activity's Handler as Bundle "action" strings, with a purchase gate on
 * certain pages.
 */
package com.melrania.goog.newkid;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melrania.Fingerprint;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

/**
 * View that owns the GL renderer, the native bridge and the page-generation helpers. Its context
 * is cast to LBActivity and Activity in several methods, so it must be created with an LBActivity.
 */
class LBSurfaceView extends GLSurfaceView {
   /**
    * Plain mutable coordinate pair used by the corner-extension touch logic.
    */
   class Point {
    	float x, y;
    	Point(float xx, float yy) {
    		x = xx;
    		y = yy;
    	}
    }
	/**
	 * Static, so the start report is attempted at most once per process, even if the view is
	 * recreated.
	 */
	static boolean didSendProgressReport = false;
	
    static {
        // Every native method declared below needs this library loaded before the first instance
        // is built.
        System.loadLibrary("JNI");
    }

    public native void jniChangeSettings(String setting); 
    public native boolean jniOnKeyDown(int keyCode);
    public native void jniGotoPage(String gotoPage);
    public native String jniGetBooksContent(String product, String language, String pageid);
    public native String jniGetAddonsContent(String language);
    public native String jniBuildLanguageIndex(String languageCodes);
    public native boolean jniIsLanguageAuthorized(String language);
    /**
     * Player size in pixels as given to the constructor; resizeWebviewsInCache scales CSS against
     * a 1024 by 768 base using these.
     */
    int playerWidth = 0, playerHeight = 0;
    public boolean isHomePage = false;

    /**
     * Loads the native side synchronously and throws if it fails, then starts the file preparation
     * on a background task, so the constructor returns before the cache files exist.
     */
    public LBSurfaceView(Context context, int pWidth, int pHeight) {
        super(context);
        
        playerWidth = pWidth;
        playerHeight = pHeight;

        // Check for GL errors after each GL call
        setDebugFlags(DEBUG_CHECK_GL_ERROR);

        // Don't use depth buffer - we're making a 2D GUI here
        setEGLConfigChooser(false);

        // Set renderer that updates our view
        setRenderer(new Renderer());
		// Frames are drawn only when requestRender is called, which updateColor, updateFrame and
		// the Renderer's own retry path do.
		setRenderMode(RENDERMODE_WHEN_DIRTY);

        // We need to do this to have key strokes sent to the window
        setFocusableInTouchMode(true);


		// The files directory becomes the cache path shared by the native side, InitSetup and the
		// later page writers.
		AssetManager assets = context.getAssets();
		File fn = context.getFilesDir();
		String cachePath = fn.getAbsolutePath();
		m_view = this;
		_context = context;
		_cachePath = cachePath;
        // A nonzero result from the native setup is treated as fatal; the code is thrown as the
        // text of an Error, so no partly initialised view is returned.
        int error = jniOnCreate(assets, cachePath, pWidth, pHeight);
        System.out.println("############ error is: " + error);
        if (error != 0){
                	
        	throw new Error(Integer.toString(error));
        }

		// Width and height are passed in here but AsyncTaskParams keeps only the context and path.
		AsyncTaskParams aP = new AsyncTaskParams(context, cachePath, pWidth, pHeight);
		InitSetup initSetup = new InitSetup();
		initSetup.execute(aP);
	}
	
	/**
	 * Must be called before the first touch, because onTouchEvent sends a message through this
	 * handler on every event.
	 */
	public void setLBActivityHandler(Handler handler){
		this.lbActivityHandler = handler;
		
	}

	/**
	 * Builds page_nav.html from the asset template by repeating the block between the two-brace
	 * markers once per thumbnail. With prefix "x", two pages and an end page, the thumbnails are
	 * control-x.jpg, page1.bmp, page2.bmp and end-x.jpg, in that order. An unreadable template
	 * skips the page silently.
	 */
	private void createPageMenu(Context context, String cachePath){
		String index_templ="";
		int templ_start=-1, templ_end=-1;
		Resources res = getResources();
		try{
			InputStream iS = res.getAssets().open("webcontent/page_nav.html");
			byte [] buffer = new byte[iS.available()];
			iS.read(buffer);
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			oS.write(buffer);
			oS.close();
			iS.close();
			index_templ = oS.toString();
		}
		catch (Exception e){return;}
			
		// The template must contain both markers; if either is missing, indexOf gives -1 and the
		// substring calls below throw outside any try block.
		templ_start=index_templ.indexOf("{{");
		templ_end=index_templ.indexOf("}}");

		// The head ends one character before the opening marker, so that character is left out of
		// the output too.
		String index_first_part = index_templ.substring(0, templ_start-1);
		String index_last_part = index_templ.substring(templ_end+2);
		String thumb_templ = index_templ.substring(templ_start+2, templ_end);
			// get the product specific thumbnail
		String product_prefix = jniGetProductPrefix();
		String control_thumb_filename = "control-" + product_prefix + ".jpg";
		String thumb_html = thumb_templ.replace("[filename]", control_thumb_filename);
		thumb_html = thumb_html.replace("[page#]", "control");
		
		// The control thumbnail always comes first, ahead of the numbered pages.
		String thumbs_html = thumb_html;
		int page_count = jniGetPageCount();
		// The native index builder returns 1 when an end thumbnail should follow the last page.
		int endpage = jniBuildPageIndex(page_count);
		for (int page=1; page<=page_count; page++){
			String thumb_repl = "page"+String.valueOf(page)+".bmp";
			thumb_html = thumb_templ.replace("[filename]", thumb_repl);
			thumb_html = thumb_html.replace("[page#]", String.valueOf(page));
			thumbs_html += thumb_html;
		}
		
		// Any other return value leaves the end thumbnail out.
		if (endpage==1){
			String end_thumb_filename = "end-" + product_prefix + ".jpg";
			thumb_html = thumb_templ.replace("[filename]", end_thumb_filename);
			thumb_html = thumb_html.replace("[page#]", "end");
			thumbs_html += thumb_html;
		}

		index_templ = index_first_part + thumbs_html + index_last_part;
        BufferedWriter out;
        try {
            // Overwrites any earlier page_nav.html; a write failure is ignored and leaves whatever
            // file was there.
            out = new BufferedWriter(new FileWriter(cachePath+"/page_nav.html"));
            out.write(index_templ);
            out.close();
        } 
        catch (IOException e) {}
	}
	
	/**
	 * Builds language_nav.html by picking template lines for each language the native side
	 * reports. The block between the markers is split into lines, and for language indices 1 to
	 * languageCount every line containing "lang_" plus the language name is appended with its two
	 * placeholders blanked.
	 */
	private void createLanguageMenu(Context context, String cachePath, int languageCount){
		String languages_html="";
		String language_nav_content="";
		int templ_start=-1, templ_end=-1;
		Resources res = getResources();
		try{
			InputStream iS = res.getAssets().open("webcontent/language_nav.html");
			byte [] buffer = new byte[iS.available()];
			iS.read(buffer);
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			oS.write(buffer);
			oS.close();
			iS.close();
			language_nav_content = oS.toString();
		}
		catch (Exception e){return;}
			
		templ_start=language_nav_content.indexOf("{{");
		templ_end=language_nav_content.indexOf("}}");

		String languages_first_part = language_nav_content.substring(0, templ_start-1);
		String languages_last_part = language_nav_content.substring(templ_end+2);	
		String language_buttons_text = language_nav_content.substring(templ_start+2, templ_end);
		// Splitting drops the newlines, so the chosen lines are joined directly to each other in
		// the output.
		String langArray[] = language_buttons_text.split("\\n");

		// Output order follows the native language index, not the template order; native names are
		// requested from index 1 upward.
		for (int i=1; i<=languageCount; i++){
			String langName = jniGetLanguageName(i);
			String langKey = "lang_" + langName;
			for (int j=0; j<langArray.length; j++){
				// This is a substring match, so a key such as lang_en also matches any line
				// containing lang_eng, and every matching line is added.
				if (langArray[j].contains(langKey)==true){
					String line = langArray[j];
					line = line.replace("[extra_select]", "");
					line = line.replace("[extra_class]", "");
					languages_html += line;
				}
			}
		}

		String languages_page = languages_first_part + languages_html + languages_last_part;
        BufferedWriter out;
        try {
            out = new BufferedWriter(new FileWriter(cachePath+"/language_nav.html"));
            out.write(languages_page);
            out.close();
        } 
        catch (IOException e) {}
	}
	
	
	/**
	 * Fills the author template from the assets with the author text asset at its placeholder and
	 * writes the result to author.html. If either read fails, nothing is written.
	 */
	private void createAuthorPage(Context context, String cachePath){	
	    	String basePage="", fragment="";

		Resources res = getResources();
		try{
			InputStream iS = res.getAssets().open("webcontent/author.html");
			byte [] buffer = new byte[iS.available()];
			iS.read(buffer);
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			oS.write(buffer);
			oS.close();
			iS.close();
			basePage = oS.toString();
			iS = res.getAssets().open("uidata/author_specific_info.txt");
			buffer = new byte[iS.available()];
			iS.read(buffer);
			ByteArrayOutputStream oS1 = new ByteArrayOutputStream();
			oS1.write(buffer);
			oS1.close();
			iS.close();
			fragment = oS1.toString();
		}
		catch (Exception e){return;}
			
		// Every occurrence of the placeholder is replaced; if it is absent, the template is
		// written unchanged.
		String page = basePage.replace("[author_specific_info]", fragment);
		BufferedWriter out;
		try {
            out = new BufferedWriter(new FileWriter(cachePath+"/author.html"));
            out.write(page);
            out.close();
		} 
		catch (IOException e) {}
	}
	
	/**
	 * Unlike the other page builders, this reads parents.html from the cache path and writes it
	 * back to the same file. It therefore depends on the asset copy having placed that file there
	 * first. Once the placeholder is replaced, later runs find nothing to replace unless the file
	 * is copied again.
	 */
	private void createParentsPage(Context context, String cachePath){	
    	String basePage="", fragment="";

		Resources res = getResources();
		try{
			// A missing cache file throws here and ends the method with no write.
			InputStream iS = new FileInputStream(cachePath+"/parents.html");
			byte [] buffer = new byte[iS.available()];
			iS.read(buffer);
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			oS.write(buffer);
			oS.close();
			iS.close();
			basePage = oS.toString();
			iS = res.getAssets().open("uidata/parents_specific_tips.txt");
			buffer = new byte[iS.available()];
			iS.read(buffer);
			ByteArrayOutputStream oS1 = new ByteArrayOutputStream();
			oS1.write(buffer);
			oS1.close();
			iS.close();
			fragment = oS1.toString();
		}
		catch (Exception e){return;}
			
		// The tips text from the assets goes into each [app_specific_tips] placeholder.
		String page = basePage.replace("[app_specific_tips]", fragment);
		BufferedWriter out;
		try {
            out = new BufferedWriter(new FileWriter(cachePath+"/parents.html"));
            out.write(page);
            out.close();
		} 
		catch (IOException e) {}
	}
	
	/**
	 * Builds privacy.html by placing the bundled policy text between the parts of the privacy
	 * template around its two-brace markers. The inner template text between the markers is
	 * discarded, and a failure in either read returns without writing.
	 */
	private void createPrivacyPage(Context context, String cachePath){
		String privacy_content="", privacy_page="";
		int templ_start=-1, templ_end=-1;
		Resources res = getResources();
		try{
			InputStream iS = res.getAssets().open("webcontent/privacy.html");
			byte [] buffer = new byte[iS.available()];
			iS.read(buffer);
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			oS.write(buffer);
			oS.close();
			iS.close();
			privacy_content = oS.toString();
		}
		catch (Exception e){return;}
			
		templ_start=privacy_content.indexOf("{{");
		templ_end=privacy_content.indexOf("}}");

		// Same marker handling as the page menu: both markers are required and the character
		// before the opening one is dropped.
		String privacy_first_part = privacy_content.substring(0, templ_start-1);
		String privacy_last_part = privacy_content.substring(templ_end+2);
		String fragment="";
		try{
			InputStream iS = res.getAssets().open("webcontent/privacy_policy.txt");
			byte [] buffer = new byte[iS.available()];
			iS.read(buffer);
			ByteArrayOutputStream oS = new ByteArrayOutputStream();
			oS.write(buffer);
			oS.close();
			iS.close();
			fragment = oS.toString();
		}
		catch (Exception e){return;}
			
		// privacy_page starts empty, so this is the plain concatenation.
		privacy_page += privacy_first_part + fragment + privacy_last_part;
		BufferedWriter out;
		try {
            out = new BufferedWriter(new FileWriter(cachePath+"/privacy.html"));
            out.write(privacy_page);
            out.close();
		} 
		catch (IOException e) {}

	}
	
	/**
	 * Copies every file from the webcontent and uidata asset folders flat into the cache path,
	 * overwriting existing files. One try block covers both loops, so the first failure stops all
	 * remaining copies without any report.
	 */
	public void copyAssetFilesToCache(AssetManager am, String cachePath){
		try {
			String filelist[] = am.list("webcontent");
			int filecount = filelist.length;
			for (int i=0; i<filecount; i++){
				String fileName = filelist[i];
				// Skipped because createPageMenu writes page_nav.html from the template itself.
				if (fileName.contains("page_nav")==true) continue;
				File destinationFile = new File(cachePath + "/"	+ fileName);
				InputStream in = am.open(("webcontent/" + fileName));
				OutputStream out = new FileOutputStream(destinationFile,false);
				// Transfer bytes from in to out
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			// uidata files land in the same directory as webcontent files, so a shared name is
			// overwritten by the uidata copy.
			filelist = am.list("uidata");
			filecount = filelist.length;
			for (int i=0; i<filecount; i++){
				String fileName = filelist[i];
				File destinationFile = new File(cachePath + "/"	+ fileName);
				InputStream in = am.open(("uidata/" + fileName));
				OutputStream out = new FileOutputStream(destinationFile,false);
				// Transfer bytes from in to out
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
		} 
		catch (Exception e) {}
		
	}
	
	 /**
	  * Starts a separate background download of the two named files into the cache path. It runs
	  * alongside the rest of InitSetup rather than before it.
	  */
	 public void updateDynamicAssetsInCache(String cachePath){
	    	DownloadFileTask dFT = new DownloadFileTask();
	    	dFT.execute(cachePath, "android_urls.txt", "privacy_policy.txt");
	 }
	 
	 /**
	  * Rewrites lbs.css, scaling the pixel values on marked lines by the player size against a
	  * 1024 by 768 base. Heights, paddings, borders and radii use the vertical scale, while widths
	  * and fonts use the horizontal one. The result goes to temp.css and then replaces the
	  * original.
	  */
	 public void resizeWebviewsInCache(String cachePath){
		 String strLine;
		 try{
			 FileInputStream fstream = new FileInputStream(cachePath+"/lbs.css");
			 DataInputStream in = new DataInputStream(fstream);
			 BufferedReader br = new BufferedReader(new InputStreamReader(in));
			 BufferedWriter bw=new BufferedWriter(new FileWriter(cachePath+"/temp.css"));
			 
			 // For example, a 2048 by 1536 player gives a scale of 2.0 on both axes.
			 float hZoomScale = (float) playerWidth/1024;
		 	float vZoomScale = (float) playerHeight/768;
			 while ((strLine = br.readLine()) != null)   {
				 if (strLine.contains("adjust_padding")){
				 	// Every digit on the line is joined into one number, so "adjust_padding:
				 	// 20px;" yields 20. With a vertical scale of 2 the line becomes "padding:
				 	// 40.0px; ", since Math.floor returns a double. A marked line with no digits
				 	// throws and aborts the whole rewrite, leaving lbs.css as it was.
				 	int pixel = Integer.parseInt(strLine.replaceAll("\\D+","")); 
				 	strLine = "padding: " + String.valueOf(Math.floor(pixel * vZoomScale)) + "px; ";
				 }
				 else if (strLine.contains("adjust_height")){
					 	int pixel = Integer.parseInt(strLine.replaceAll("\\D+","")); 
					 	strLine = "height: " + String.valueOf(Math.floor(pixel * vZoomScale)) + "px; ";
				 }
				 else if (strLine.contains("adjust_border-radius")){
					 	// This test comes before the plain adjust_border one because
					 	// "adjust_border" is a substring of "adjust_border-radius"; in the other
					 	// order, radius lines would be turned into borders.
					 	int pixel = Integer.parseInt(strLine.replaceAll("\\D+","")); 
					 	strLine = "border-radius: " + String.valueOf(Math.floor(pixel * vZoomScale)) + "px; ";
				 }
				 else if (strLine.contains("adjust_border")){
					 	int pixel = Integer.parseInt(strLine.replaceAll("\\D+","")); 
					 	strLine = "border: " + String.valueOf(Math.floor(pixel * vZoomScale)) + "px solid transparent;";
				 }
				 else if (strLine.contains("adjust_width")){
					 	int pixel = Integer.parseInt(strLine.replaceAll("\\D+","")); 
					 	strLine = "width: " + String.valueOf(Math.floor(pixel * hZoomScale)) + "px; ";
				 }
				 else if (strLine.contains("adjust_font")){
					 	int pixel = Integer.parseInt(strLine.replaceAll("\\D+","")); 
					 	// Keeps the rest of the line and only swaps the number and the marker
					 	// name. For example, 16px at horizontal scale 0.75 becomes 12.0px.
					 	strLine = strLine.replace(String.valueOf(pixel) + "px", String.valueOf(Math.floor(pixel * hZoomScale)) + "px").replace("adjust_font", "font");
				 }
				 // No line separator is written, so the output lines run together.
				 bw.write(strLine);
			 }
				in.close();
				bw.close();
				br.close();
				// The original is deleted before the rename so the temporary file can take its
				// name.
				File f=new File(cachePath+"/lbs.css");
				f.delete();
				File tempFile=new File(cachePath+"/temp.css");
				File lbsFile=new File(cachePath+"/lbs.css");
				tempFile.renameTo(lbsFile);
		  }catch (Exception e){//Catch exception if any
		   System.err.println("Error: " + e.getMessage());
		  }
	 }
	 	/**
	 	 * Surface size stored by createBuffer and read by touch mapping and the Renderer; both
	 	 * stay 0 until createBuffer runs.
	 	 */
	 	private int m_surfaceWidth;
	    private int m_surfaceHeight;
	    private int m_textureWidth;
	    private int m_textureHeight;
	    private int m_textureSize;
	    private int m_textureId;
	    /**
	     * Grey level that glColor4f multiplies into the texture under GL_MODULATE; it stays 0
	     * until updateColor sets it.
	     */
	    private float m_textureColor;
	    private ByteBuffer m_textureBuffer;
	    /**
	     * Set in onSurfaceCreated; while false, createBuffer rounds texture sizes up to powers of
	     * two.
	     */
	    private boolean m_textureNpot;
		private View m_view;
		private Handler lbActivityHandler = null;
		private Context _context = null;
		private String _cachePath = null;
		ArrayList<String> addons = null;
	    /// Allocates the texture buffer for the given surface size.
	    /// \param[in] width Surface width.
	    /// \param[in] height Surface height.
	    public int createBuffer(int width, int height)
	    {
	        // Save dimensions
	        m_surfaceWidth = width;
	        // These sizes, not the texture sizes, bound the gradient loop and the touch mapping.
	        m_surfaceHeight = height;

	        // Compute texture dimensions
	        if(m_textureNpot == true)
	        {
	            // Use surface dimensions directly if NPOT are supported in a hardware-optimized way
	            m_textureWidth = width;
	            m_textureHeight = height;
	        }
	        else
	        {
	            // Find texture dimensions in powers of two
	            m_textureHeight = 1 << (int)Math.ceil(Math.log10(height) / Math.log10(2.0));
	            // Rounds up to the next power of two: a width of 1000 gives log2 of about 9.97,
	            // ceil 10, so 1024, and a height of 600 also gives 1024.
	            m_textureWidth = 1 << (int)Math.ceil(Math.log10(width) / Math.log10(2.0));
	        }

	        // Allocate client buffers with some extra space for the palette
	        m_textureSize = m_textureWidth * m_textureHeight + 256 * 4;  /* one byte per pixel plus a 256-entry RGBA palette */

	        // Layout matches GL_PALETTE8_RGBA8_OES: the first 1024 bytes hold the palette, then
	        // one index byte per texel, row by row with a stride of m_textureWidth. For a 1024 by
	        // 1024 texture that is 1,049,600 bytes.
	        m_textureBuffer = ByteBuffer.allocateDirect(m_textureSize);

	        // Fill palette with grey ramp
	        for(int i = 0; i < 256; ++i)
	        {
	            // Relative puts fill the 256 palette entries so that index i shows grey level i,
	            // fully opaque.
	            m_textureBuffer.put((byte)i); // red
	            m_textureBuffer.put((byte)i); // green
	            m_textureBuffer.put((byte)i); // blue
        	    m_textureBuffer.put((byte)-1); // alpha
	        }

	        // Add colored gradient

	        for(int y = 0; y < m_surfaceHeight; ++y)
	        {
	            for(int x = 0; x < m_surfaceWidth; ++x)
	            {
	                float value = ((float)x / (float)(m_surfaceWidth - 1) + (float)y / (float)(m_surfaceHeight - 1)) / 2.0f;
	                // Absolute puts skip the 1024-byte palette. The index runs from 0 at the
	                // top-left to 255 at the bottom-right, as a placeholder image until the native
	                // side writes into the buffer.
	                m_textureBuffer.put(m_textureWidth * y + 1024 + x, (byte)(255.0f * value));
	            }
        	}
	        
	        // Tells the native side the buffer now exists; its sizes are set by this point.
	        jniOnCreateBuffer();

	        return 0;
	    }

	    //***********************************************************************
	    // Android callbacks
	    //***********************************************************************

	    /// Kills the application process.
	    public void onDestroy()
	    {
	    	System.out.println("############# onDestry surf view java");
	    	// Ends the whole process instead of tearing down the view and native state.
	    	int pid = android.os.Process.myPid();
	    	android.os.Process.killProcess(pid);

	    }

	    /// Called when a key is pressed.
	    /// \param[in] keyCode Key pressed.
	    /// \param[in] keyEvent Event describing the key action.
	    @Override public boolean onKeyDown(int keyCode,	KeyEvent keyEvent)
	    {
	    	System.out.println("############# x:  , LBSurfaceView.JAVA onKeyDown m_surfaceWidth: " + m_surfaceWidth + ", m_surfaceHeight: " + m_surfaceHeight);

	        // The native side decides whether the key is consumed.
	        return jniOnKeyDown(keyCode);
	    }

	    /// Called when the activity is paused.
	    @Override public void onPause()
	    {
	        // The base class pauses the GL thread first, then the native side is told.
	        super.onPause();
	    	System.out.println("############# onPause surf view java");
	        jniOnPause();
	    }

	    /// Called when the activity is resumed.
	    @Override public void onResume()
	    {
	        super.onResume();
	    	System.out.println("############# onResume surf view java");
	        jniOnResume();
	    }

	    /// Find the distance between 2 points
	    private float distance(float x, float y, float x2, float y2) {
	    	float dx = x - x2, dy = y - y2;
	    	return (float) Math.sqrt(dx*dx + dy*dy);
	    }
	    
	    private int ptdist(Point a, Point b) {
	    	// Truncated to an int, so a distance of 39.9 counts as 39.
	    	return (int)distance(a.x, a.y, b.x, b.y);
	    }
	    /// Extend the corners touch if user touch in the corner but miss a bit.
	    private Point extendCorners(Point z, int surface_width, int surface_height) {
	    	// Touches within 40 pixels of a bottom corner are pulled to a point 20 pixels in from
	    	// both edges. On a 1024 by 768 surface, a touch at (10,760) lies about 12 pixels from
	    	// (0,767) and becomes (20,747). Only the two bottom corners are handled.
	    	int corner_radius = 40;  // roughly 40 pixels
	       	Point bottomLeft = new Point(0.0f, surface_height-1), bottomRight = new Point(surface_width-1, surface_height-1);
	       	if (ptdist(z, bottomLeft) < corner_radius) { // we are at bottom left so we need to extend x right and y up a bit
	       		z = new Point(bottomLeft.x+20.0f, bottomLeft.y-20.0f);
	       	} else if (ptdist(z, bottomRight) < corner_radius) { // we are at bottom right so we need to extend x left and y up a bit
	       		z = new Point(bottomRight.x-20.0f, bottomRight.y-20.0f);
	       	}
	       	return z;
	    }
	    
	    /**
	     * Action of the previous event, used to detect a new press that arrives without a release
	     * after the last one.
	     */
	    int m_action;
	    /// Called when a screen event occurs.
	    /// \param[in] event Event describing the screen action.
	    @Override public boolean onTouchEvent(MotionEvent event)
	    {
	    	// Every touch event of any kind sends a "storyClick" message to the activity before
	    	// any other handling.
	    	Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("action", "storyClick");
			msg.setData(b);
			
			lbActivityHandler.sendMessage(msg);
	        // Get event coordinates
	        int x = (int)event.getX();
	        int y = (int)event.getY();

	        // Get action
	        int action = event.getAction();

	        // A press that follows anything but a release first gets a native release at the new
	        // position, so the native side never sees two presses in a row. The press itself is
	        // still sent below.
	        if(action==MotionEvent.ACTION_DOWN&&m_action!=MotionEvent.ACTION_UP)
	        {
	        	
	        	jniOnTouchUp(x, y);
			}
	        m_action=action;


	    	System.out.println("############# x: " + x  + ", y: " + y + ", LBSurfaceView.JAVA onTouchEvent m_surfaceWidth: " + m_surfaceWidth + ", m_surfaceHeight: " + m_surfaceHeight);
	    	
	    	// The gate check works on mapped and corner-extended coordinates, while the native
	    	// calls below still get the raw view coordinates.
	    	int[] zArray = { x, y };
	    	unprojectPoint( zArray );
	    	Point z = new Point(zArray[0], zArray[1]);
	    	z = extendCorners(z, m_surfaceWidth, m_surfaceHeight);
			System.out.println("############# 491,363 hello unprojectPoint: x: " + z.x + ", y: " + z.y);
	    	
	    	// Position as a percentage of the surface; on a 1024 by 768 surface, a mapped point
	    	// (1004,748) gives about 98.0 and 97.4, inside the bottom-right 8 percent zone.
	    	float perX = z.x *100 / m_surfaceWidth; 
	    	float perY = z.y * 100/ m_surfaceHeight; 
	    	
	    	System.out.println("############# Printing");
			System.out.println("############# (check 92:93) Per values: x: " + perX + ", y: " + perY);
			
			// Gated page is 4 for newkid packages and 2 for others, plus one for the tortoisehare
			// and bbfight packages, so bbfight gives 3.
			int pageNum=4;
			 
			if(!isNewKid())
				pageNum=2;
			
			if(isTortoise() == 1 || isFight() == 1)
				pageNum++;
			
			// A press in the bottom-right zone on the gated page of sequence 6, without a purchase
			// or premium, opens the purchase dialog and is consumed here. The native touch
			// handlers never see it.
			if (jniGetPageSequence() == 6&&jniGetPageNumberCurrent() == pageNum && perX >= 92 &&perY>= 92 && action == MotionEvent.ACTION_DOWN && didBuy() == 0 &&  hasPremium() == 0 )
	        {
				System.out.println("############# jniGetPageSequence() == 5 && jniGetPageNumberCurrent() == 2 & show in app");
				// Switches the native side to page 0 and records that the next page should follow
				// once the parent gate is passed.
				jniSetActivatePage(0);//end page
				LBActivity.actionAfterParentGate = LBActivity.Action.kDoNextPage;
				((LBActivity)_context).showInAppDialog(_context);
	        	return true;
	        }
			
	    // Call JNI callbacks depending on action

	       return action == MotionEvent.ACTION_DOWN ? jniOnTouchDown(x, y) :
	              action == MotionEvent.ACTION_MOVE ? jniOnTouchMove(x, y) :
	              action == MotionEvent.ACTION_UP   ? jniOnTouchUp(x, y)   :
	              false;
	    }

	    /**
	     * Scales view coordinates to surface coordinates in place. For example, on a 2048 by 1536
	     * view over a 1024 by 768 surface, (1000,700) becomes (500,350). The result is always 0.
	     */
	    public int unprojectPoint(int[] point)
	    {
	        // Rescale image
	        point[0] = (int)(point[0] * m_surfaceWidth / (double)getWidth());
	        point[1] = (int)(point[1] * m_surfaceHeight / (double)getHeight());

	        return 0;
	    }
	    /**
	     * Stores the grey modulation level and schedules a frame to apply it.
	     */
	    public int updateColor(float color)
	    {
	        m_textureColor = color;

	        super.requestRender();

	        return 0;
	    }
	    /**
	     * Schedules one frame; the Renderer also calls this when the native lock is busy, so
	     * drawing retries.
	     */
	    public int updateFrame()
	    {
	        super.requestRender();

	        return 0;
	    }
	    
	    /**
	     * Nonzero means purchased, as the gates here treat 0 as not bought.
	     */
	    public int didBuy(){
	    	return ((LBActivity)_context).getPurchase();
	    }
	    
	    /**
	     * Converts the activity's boolean to 1 or 0 to match didBuy in the gate conditions.
	     */
	    public int hasPremium(){
	    	return ((LBActivity) _context).hasPremium() ? 1 : 0;
	    }
	    
	    /**
	     * Decides by a substring of the package name; isFight below works the same way with
	     * "bbfight".
	     */
	    public int isTortoise(){
	    	String packageName = _context.getApplicationInfo().packageName;
			System.out.println("############## packageName: " + packageName);
			
			if(packageName.contains("tortoisehare")){
				System.out.println("############## isTortoise TRUE");
				return 1;
				
			}
			
			return 0;
	    }
	    
	    public int isFight(){
	    	String packageName = _context.getApplicationInfo().packageName;
			System.out.println("############## packageName: " + packageName);
			
			if(packageName.contains("bbfight")){
				System.out.println("############## isFight TRUE");
				return 1;
				
			}
			
			return 0;
	    }
	    
	    
	    /**
	     * Posts the purchase dialog to the UI thread, first recording that the next read-only page
	     * follows the parent gate.
	     */
	    public int showInApp(){
	    	System.out.println("######### showInApp LBSurfaceView.JAVA");
	    	
	    	LBActivity.actionAfterParentGate = LBActivity.Action.kDoNextReadOnlyPage;
	    	((Activity) _context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					((LBActivity)_context).showInAppDialog(_context);
					
				}
			});
	    	return 0;
	    }
	   
	    public void gotoPage(String gotoPage){
	    	
	    	System.out.println("########## gotoPage : " + gotoPage );
	    	jniGotoPage(gotoPage);
	    	
	    }
	    
	    public void changeSettings(String setting){
	    	jniChangeSettings(setting);
	    }
	    
	    public int getLanguageCount(){
	    	return jniGetLanguageCount();
	    }
	    
	    /**
	     * Sends one start event whose ID is picked from the package name. A package that matches
	     * none of the names still reports, with an empty ID.
	     */
	    public void sendProgressReport() {

	    	System.out.println("########## came in LBSurfaceView::sendProgressReport()");
	    	
	    	// The flag is set before the report, so a failed report is not retried.
	    	if(!didSendProgressReport) {

	    		didSendProgressReport = true;
	    		
	    		JSONObject noData = new JSONObject();
	    		String progressID = "";
	    		
	    		String packageName = _context.getApplicationInfo().packageName;
	    		if (packageName.contains("abirthday")) {
	    			progressID = "WF_ABIRTHDAY_START";
	    		}
	    		else if (packageName.contains("arthurteacher")) {
	    			progressID = "WF_ARTHURTEACHER_START";
	    		}
	    		else if (packageName.contains("lmschool")) {
	    			progressID = "WF_LMSCHOOL_START";
	    		}
	    		else if (packageName.contains("bbdark")) {
	    			progressID = "WF_BBDARK_START";
	    		}
	    		else if (packageName.contains("ruffsbone")) {
	    			progressID = "WF_RUFFSBONE_START";
	    		}
	    		else if (packageName.contains("bbfight")) {
	    			progressID = "WF_BBFIGHT_START";
	    		}
	    		else if (packageName.contains("tortoisehare")) {
	    			progressID = "WF_TORTOISEHARE_START";
	    		}
	    		else if (packageName.contains("harryhauntedhouse")) {
	    			progressID = "WF_HARRYHAUNTEDHOUSE_START";
	    		}

	    		System.out.println("########## sending report: " + progressID);

	    		// An empty JSON object goes with every report.
	    		Fingerprint.GetAPI().reportProgress(progressID, noData);
	    	}
	    }
	    
	    /**
	     * Starts reading when canPoemPlay allows it: hides the lock icon and hub button, reports
	     * the start except for tortoisehare and bbfight, moves newkid packages to the current
	     * thumbnail page, then tells the activity. Otherwise it marks the home page and shows the
	     * purchase dialog.
	     */
	    private void onReadBtnClick(){

	    	if(canPoemPlay()){
	    		isHomePage = false;
	    		showHideLockIcon(false);
	    		Fingerprint.GetAPI().showHubButton(false);

	    		System.out.println("#########  onReadBtnClick true");

	    		if( isTortoise() == 0 && isFight() == 0)
	    			sendProgressReport();

	    		// The native side moves to the page whose thumbnail is current, passed as a
	    		// decimal string.
	    		if(isNewKid()==true){
					gotoPage(""+jniGetThumbPageNumberCurrent());

				}

	    		Message msg = new Message();
	    		Bundle b = new Bundle();
	    		b.putString("action", "readBtnClick");
	    		msg.setData(b);
	    		if(lbActivityHandler!=null)
	    			lbActivityHandler.sendMessage(msg);
	    	}else{
	    		// Set before the dialog so the activity can tell the request came from the home
	    		// page.
	    		isHomePage = true;
	    		showInApp();
	    	}
	    }
	    
	    /**
	     * Same flow as onReadBtnClick but sends "playBtnClick"; here the lock icon is hidden
	     * before isHomePage is cleared, which has no effect on the result.
	     */
	    private void onPlayBtnClick(){
	    
	    	if(canPoemPlay()){
				showHideLockIcon(false);
	    		Fingerprint.GetAPI().showHubButton(false);
	    		System.out.println("#########  onPlayBtnClick true");
	    		isHomePage = false;
	    		 
	    		if( isTortoise() == 0 && isFight() == 0)
	    			sendProgressReport();
	    		
	    		if(isNewKid()){
					 gotoPage(""+jniGetThumbPageNumberCurrent());
				 }
	    		 

	    		Message msg = new Message();
	    		Bundle b = new Bundle();
	    		b.putString("action", "playBtnClick");
	    		msg.setData(b);
	    		if(lbActivityHandler!=null)
	    			lbActivityHandler.sendMessage(msg);
	    	}else{
	    		isHomePage = true;
	    		showInApp();
	    	}
	    }
	    
	    private void onQuitPageLoaded(){
	    	
			System.out.println("#########  onQuitPageLoaded true");
    		Message msg = new Message();
    		Bundle b = new Bundle();
    		b.putString("action", "quitPageLoaded");
    		msg.setData(b);
    		if(lbActivityHandler!=null)
    			lbActivityHandler.sendMessage(msg);
	    	
	    }
	    
	    /**
	     * The hub button is hidden before the activity learns of the options press.
	     */
	    private void onOptionsBtnClick(){
	    
	    	System.out.println("#########  onOptionsBtnClick true");
			Fingerprint.GetAPI().showHubButton(false);
    		Message msg = new Message();
    		Bundle b = new Bundle();
    		b.putString("action", "optionsBtnClick");
    		msg.setData(b);
    		if(lbActivityHandler!=null)
    			lbActivityHandler.sendMessage(msg);
	    }
	    
	    private void onQuitBtnClick(){
	    	showHideLockIcon(false);
	    	System.out.println("#########  quitBtnClick true");
    		Message msg = new Message();
    		Bundle b = new Bundle();
    		b.putString("action", "quitBtnClick");
    		msg.setData(b);
    		if(lbActivityHandler!=null)
    			lbActivityHandler.sendMessage(msg);
	    }
	    
	    private void onPreviewsBtnClick(){
	    			
	    	System.out.println("######### previewsBtnClick  true");
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("action", "previewsBtnClick");
			msg.setData(b);
			if(lbActivityHandler!=null)
				lbActivityHandler.sendMessage(msg);
	    	
	    }
	    
	    /**
	     * Shows the hub button and then notifies the activity.
	     */
	    private void onControlPageInit(){
	    	
	    	System.out.println("######### onControlPageInit showHubButton true");
	    	
	    	Fingerprint.GetAPI().showHubButton(true);
	 
 		Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("action", "controlPageInit");
			msg.setData(b);
			if(lbActivityHandler!=null)
				lbActivityHandler.sendMessage(msg);
	    	
	    }
	    
	    private void showHome(){
	    	
	    	System.out.println("######### showHome  true");
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("action", "showHome");
			msg.setData(b);
			if(lbActivityHandler!=null)
				lbActivityHandler.sendMessage(msg);
	    	
	    }
	    
	    private void hideHome(){
	    	
	    	System.out.println("######### hideHome  true");
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("action", "hideHome");
			msg.setData(b);
			if(lbActivityHandler!=null)
				lbActivityHandler.sendMessage(msg);
	    	
	    }
	    
	    private void setVisualControls(){
	    	
	    	System.out.println("######### setVisualControls  true");
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("action", "setVisualControls");
			msg.setData(b);
			if(lbActivityHandler!=null)
				lbActivityHandler.sendMessage(msg);
	    }
	    /**
	     * Updates the lock icon after a move left. Below the locked threshold (5 for newkid, 2
	     * otherwise, plus one for tortoisehare and bbfight) it is hidden. At or above it, it is
	     * shown only without a purchase or premium; with one, the icon is left as it was.
	     */
	    private void onLeftBtnClick(){
	    	 System.out.println("######### onLeftBtnClick  ################ jniGetThumbPageNumberCurrent() : " + jniGetThumbPageNumberCurrent());

	    	int pageNum=5;
	    	 
	    	if(!isNewKid())
	    		pageNum=2;
	    	
	    	if(isTortoise() == 1 || isFight() == 1)
	    		pageNum++;
	    	 if(jniGetThumbPageNumberCurrent() < pageNum){
				 showHideLockIcon(false);
			 	}else if( didBuy()==0 && hasPremium() == 0){
				 showHideLockIcon(true);
			 	}
	    	
	    }
	    /**
	     * Unlike the left handler, this always sets the icon: shown at or above the threshold
	     * without a purchase or premium, hidden in every other case.
	     */
	    private void onRightBtnClick(){	    	
	    	System.out.println("######### onRightBtnClick  ################ jniGetPageSequence() : " + jniGetPageSequence() + " , jniGetThumbPageNumberCurrent() : " + jniGetThumbPageNumberCurrent() + " , didBuy() : " + didBuy() +",hasPremium() : " + hasPremium());

	    	int pageNum=5;
	    	
	    	if(!isNewKid())
	    		pageNum=2;
	    	
	    	if(isTortoise() == 1 || isFight() == 1)
	    		pageNum++;
	    	if(jniGetThumbPageNumberCurrent() >= pageNum && didBuy()==0 && hasPremium() == 0){
				 showHideLockIcon(true);
			 	}else{
				 showHideLockIcon(false);
			 	}
	    }
	    
	    /**
	     * Shows the hub button and hides the home control.
	     */
	    private void onPoetry1Init(){
	    	System.out.println("######### onPoetry1Init LBSurfaceView.JAVA");
	    	Fingerprint.GetAPI().showHubButton(true);
	    	hideHome();
	    }
	    
	    /**
	     * Every call also resets the post-gate action to the next read-only page, even when it
	     * only hides the icon. The icon change runs on the UI thread. The result is always 0.
	     */
	    public int showHideLockIcon(final boolean visibilityMode){
			System.out.println("######### showHideLockIcon LBSurfaceView.JAVA");
			
			LBActivity.actionAfterParentGate = LBActivity.Action.kDoNextReadOnlyPage;
	    	((Activity) _context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					((LBActivity)_context).resetLockIcon(visibilityMode);
				}
			});
			return 0;
		}

	    /**
	     * Decides whether the current item is free to start. Newkid packages lock by thumbnail
	     * page, from 5 upward. The others lock only on sequence 6 at page 2, or 3 for tortoisehare
	     * and bbfight. A purchase or premium unlocks everything.
	     */
	    private boolean canPoemPlay(){
				boolean canPlay = true;
				System.out.println("######### canPoemPlay()  jniGetThumbPageNumberCurrent" + jniGetThumbPageNumberCurrent());
				int pageNum=5;
				 
				if(!isNewKid()){
					
					System.out.println("######### canPoemPlay()  jniGetPageNumberCurrent" + jniGetPageNumberCurrent());
					
					pageNum=2;
					if(isTortoise() == 1 || isFight() == 1)
						pageNum++;
					
					// Non-newkid example: bbfight on sequence 6, page 3, nothing bought, gives
					// false.
					if (jniGetPageSequence() == 6&&jniGetPageNumberCurrent() == pageNum && didBuy() == 0 &&  hasPremium() == 0) {
						canPlay = false;
						System.out.println("######### poem can not play " + jniGetThumbPageNumberCurrent());
					}
					else
						canPlay = true;
					
				}
				else{
					// Newkid example: thumbnail page 5 without a purchase gives false, page 4
					// gives true.
					if(jniGetThumbPageNumberCurrent() >= pageNum && didBuy()==0 && hasPremium() == 0){
						canPlay = false;
						System.out.println("######### poem can not play " + jniGetThumbPageNumberCurrent());
					}
					else
						canPlay = true;
				}
	    	return canPlay;
	    }
	    
	    /**
	     * Decides by a substring of the package name; onTouchEvent, the button handlers and
	     * canPoemPlay all branch on it.
	     */
	    public boolean isNewKid(){
		
		    String packageName = _context.getApplicationInfo().packageName;
			return packageName.contains("newkid");
	    } 

    /**
     * Coordinates are in view pixels; the boolean result is returned from onTouchEvent as whether
     * the event was handled.
     */
    public native boolean jniOnTouchUp(int x, int y);
    public native boolean jniOnTouchDown(int x, int y);
    public native boolean jniOnTouchMove(int x, int y);

	public native int jniOnCreate(AssetManager am, String cachePath, int pWidth, int pHeight);
	public native boolean jniOnCreateBuffer();
	public native void jniOnDestroy();
	public native void jniOnPause();
	public native void jniOnResume();	
	/**
	 * Returns 0 when the surface lock was taken; the Renderer then owns the buffer until
	 * jniUnlockSurface.
	 */
	public native int jniTrylockSurface();
	public native int jniLockSurface();
	public native int jniUnlockSurface();
	public native int jniGetLanguageCount();
	public native int jniSetActivatePage(int pageid);
	public native void jniSetThumbPage(int page);
    public native int jniGetPageCount();
    /**
     * Returns 1 when the page menu should include an end thumbnail.
     */
    public native int jniBuildPageIndex(int count);
    public native int jniGetPageNumberCurrent();
    public native int jniGetThumbPageNumberCurrent();
    public native int jniGetPageSequence();
    /**
     * Indices run from 1 to the language count in createLanguageMenu.
     */
    public native String jniGetLanguageName(int index);
    public native String jniGetProductPrefix();
    public native int jniSetIsTrue(int isTrue);
    
    
	/// View renderer
	private class Renderer implements GLSurfaceView.Renderer
	{
	    /// Called to draw the current frame.
	    /// \param[in] gl OpenGL interface.
	    public void onDrawFrame(GL10 gl)
	    {
	        // Draw texture quad
	        boolean isLocked = false;

	        // The lock is only tried, never waited for, so the GL thread does not block while the
	        // native side is writing.
	        if(jniTrylockSurface() == 0) isLocked = true;

	        // Without the lock, the texture from the previous upload is drawn again and another
	        // frame is requested, so the upload retries on the next frame.
	        if(isLocked == false)
	        {
	            // Just draw existing buffer
	            updateFrame();
	        }
	        else
	        {
	            // Update texture
	            m_textureBuffer.rewind();
	            // The palette and index data are uploaded from the start of the buffer as one
	            // compressed image of m_textureSize bytes. createBuffer must have run before a
	            // locked frame, or the buffer is null.
	            gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_PALETTE8_RGBA8_OES, m_textureWidth, m_textureHeight, 0, m_textureSize, m_textureBuffer);
	        }

	        // The grey value set by updateColor dims all three channels equally.
	        gl.glColor4f(m_textureColor, m_textureColor, m_textureColor, 1.0f);
	        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

	        gl.glFlush();
	        gl.glFinish();

	        // Unlocks only if this frame took the lock, and only after the GL work has finished.
	        if(isLocked == true)
	        {
	            jniUnlockSurface();
	        }
	    }

	    /// Called when the surface changed size.
	    /// \param[in] gl OpenGL interface.
	    /// \param[in] width Surface width.
	    /// \param[in] height Surface height.
	    public void onSurfaceChanged(GL10 gl, int width, int height)
	    {
	        // Create OpenGL projection
	        gl.glViewport(0, 0, width, height);
	        gl.glMatrixMode(GL10.GL_PROJECTION);
	        gl.glLoadIdentity();
	        // Top and bottom are swapped so y grows downward, matching touch coordinates and the
	        // row order of the texture buffer.
	        gl.glOrthof(0, width, height, 0, -1, 1);

	        // Generate vertex array

	        ByteBuffer vertexBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
	        vertexBuffer.order(ByteOrder.nativeOrder());
	        FloatBuffer vertexArray = vertexBuffer.asFloatBuffer();

	        // The quad is enlarged so that only the surface-sized part of the padded texture fills
	        // the viewport. A 1000-pixel-wide viewport with a 1024-wide texture over a 1000-wide
	        // surface gives a quad 1024 wide, so texel 1000 lands on pixel 1000.
	        float scaleX = width * ((float)m_textureWidth / (float)m_surfaceWidth);
	        float scaleY = height * ((float)m_textureHeight / (float)m_surfaceHeight);

	        // Four corners in triangle-strip order, two floats each, matching the 32-byte buffer.
	        vertexArray.put(new float[] {
              0,      0,
              scaleX, 0,
              0,      scaleY,
              scaleX, scaleY });
	        vertexArray.flip();

        	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);                     // Select vertex array
        	gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexArray);  // Set vertex pointer

	        // Generate texture coordinates

	        ByteBuffer coordBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
	        coordBuffer.order(ByteOrder.nativeOrder());
	        FloatBuffer coordArray = coordBuffer.asFloatBuffer();

	        coordArray.put(new float[] {
	            0, 0,
	            1, 0,
	            0, 1,
	            1, 1 });
	        coordArray.flip();

	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);                     // Select texture coordinates array
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordArray);  // Set texture coordinates pointer
	    }

	    /// Called when the surface is created or recreated.
	    /// \param[in] gl OpenGL interface.
	    /// \param[in] config EGL configuration.
	    public void onSurfaceCreated(GL10 gl, EGLConfig config)
	    {
	        // Get GPU capabilities
	        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);

	        // Check support for non-power-of-two textures
	        m_textureNpot = extensions.contains("GL_texture_npot");

	        // Create texture for rendering

	        int[] textureId = new int[1];

	        // One texture is created and stays bound; onDrawFrame uploads into it without binding
	        // again.
	        gl.glGenTextures(1, textureId, 0);

	        m_textureId = textureId[0];

	        gl.glEnable(GL10.GL_TEXTURE_2D);
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, m_textureId);

	        // Edge clamping is set for both axes; this also covers non-power-of-two textures where
	        // the extension allows them.
	        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE); // for NPOT texture
	        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE); // for NPOT texture
	        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

	        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	    }
	}

	static final int RC_REQUEST = 10001;
	///Several Async task class
	private class DownloadFileTask extends AsyncTask<String, Void, String> {
	    protected String doInBackground(String... filenames) {
	        String response="";
	        // The first argument is the cache directory and the rest are file names. A failure on
	        // one file is swallowed, keeps that file's cached copy and the loop moves on to the next.
	        String cachePath = filenames[0];
	        for (int i=1; i<filenames.length; i++){
	          	try {
	        		URL url = new URL("https://assets.app.example/" + filenames[i]);
	        		File outfile = new File(cachePath+"/"+filenames[i]);
	        		// Data goes to a .part file first and is renamed only after the stream ends,
	        		// so an interrupted download never replaces the cached copy.
	        		File partfile = new File(outfile.getPath()+".part");
	        		URLConnection conn = url.openConnection();
	        		try (BufferedInputStream reader = new BufferedInputStream(conn.getInputStream());
	        				FileOutputStream writer = new FileOutputStream(partfile)) {
	        			byte[] buffer = new byte[65536];
	        			int bytesRead;
	        			while ( ( bytesRead=reader.read(buffer) ) > 0){
	        				writer.write(buffer, 0, bytesRead);
	        				buffer = new byte[65536];
	        			}
	        		}
	        		// renameTo's result is not checked; if it fails, the .part file stays and the
	        		// old copy remains.
	        		partfile.renameTo(outfile);
	        	}
	        	catch (Exception e){}
	    	}
	    	// The result is always the empty string, and onPostExecute does nothing with it.
	    	return response;
        }

        protected void onPostExecute(String result) {

        }
    }
	/**
	 * Carries the context and cache path into InitSetup.
	 */
	private static class AsyncTaskParams
	{
		Context a_context;
		String a_cachePath;
		public AsyncTaskParams(Context context, String cachePath, int pWidth, int pHeight){
			a_context = context;
			a_cachePath = cachePath;
		}
	}
	/**
	 * Runs the cache preparation off the UI thread in a fixed order that later steps rely on.
	 */
	private class InitSetup extends AsyncTask<AsyncTaskParams, Void, Void>{
			@Override
		    protected Void doInBackground(AsyncTaskParams... aP){
				Context ctx = aP[0].a_context;
				AssetManager amS = ctx.getAssets();
				String cp = aP[0].a_cachePath;
				// Must come first: it supplies parents.html and lbs.css, which later steps read
				// and rewrite in the cache.
				copyAssetFilesToCache(amS, cp);
				// The download starts its own task and runs alongside the steps below, so they are
				// not ordered against it.
				updateDynamicAssetsInCache(cp);
				createPageMenu(ctx, cp);
				int language_count = jniGetLanguageCount();
				// A language menu is made only when there are at least two languages.
				if (language_count > 1){
					createLanguageMenu(ctx, cp, language_count);
				}
				// Runs after the copy so it scales the fresh lbs.css; running it again on the
				// rewritten file would scale values twice only if marker lines remained.
				resizeWebviewsInCache(cp);
				createAuthorPage(ctx, cp);
				createPrivacyPage(ctx, cp);
				// Runs last and needs the parents.html copied into the cache at the start.
				createParentsPage(ctx, cp);

				return null;
			}
	}
}
