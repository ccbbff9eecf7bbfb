package com.dalnolix.aquariumlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

public class LiveWallpaper extends WallpaperService 
{
	public static final String SHARED_PREFS_NAME = "livewallpapersettings";
	public static int default_seekbar=25;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public Engine onCreateEngine() {
	    return new AquariumEngine();
	}
	
	class AquariumEngine extends Engine implements
	SharedPreferences.OnSharedPreferenceChangeListener {
		Bitmap back,drop;
		
	    private final Handler mHandler = new Handler();
	    private final Runnable mDrawPattern = new Runnable() {
	        public void run() {
	            drawFrame();
	        }
	    };
	    private boolean mVisible,mMotion=true;
	    private String mBackground;
	    int []bubble_h=new int [50];
	    int []bubble_w=new int [50];	
	    ArrayList<Integer> inc_bubble=new ArrayList<Integer>();
	    ArrayList<Integer> inc_fish=new ArrayList<Integer>();
		
	    ArrayList<Bitmap> bubble_bit=new ArrayList<Bitmap>();		
	    Display display;
		int []fish_h=new int [8];
		int []fish_w=new int [8];
		int flag[]=new int[10];	
		Bitmap[] fish_bit=new Bitmap[8];
		int scrn_w,scrn_h;
		Matrix matrix1 ,matrix2;
		
		private SharedPreferences mPreferences;
		
	    AquariumEngine() {
	    	WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    	display = window.getDefaultDisplay();		
			scrn_w=display.getWidth();
			scrn_h=display.getHeight();
				
			//matrix for fish image
			matrix1 = new Matrix();
			// A horizontal mirror. drawFish applies it only to fish whose flag is nonzero.
			matrix1.setScale(-1, 1);
			
			//matrix for fish image
			matrix2 = new Matrix();
			matrix2.setScale(-1, 1);
			
            mPreferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
            mPreferences.registerOnSharedPreferenceChangeListener(this);
            // Loads the initial settings and builds the bubbles through the normal change path. It
            // must run after display is assigned, because the bubble setup reads the display size.
            this.onSharedPreferenceChanged(mPreferences, null);

            fish_bit[0]=BitmapFactory.decodeResource(getResources(),R.drawable.fish1);//first fish
			fish_bit[1]=BitmapFactory.decodeResource(getResources(),R.drawable.fish2);//second fish
			// Fish 4 and 5 are decoded before the scaled copies below read them. Indices 0, 1, 4
			// and 5 keep their native size, while 2, 3, 6 and 7 are 120x60 copies.
			fish_bit[4]=BitmapFactory.decodeResource(getResources(),R.drawable.fish3);
			fish_bit[5]=BitmapFactory.decodeResource(getResources(),R.drawable.fish4);
			fish_bit[2]=Bitmap.createScaledBitmap(fish_bit[0], 120,60, false);
			fish_bit[3]=Bitmap.createScaledBitmap(fish_bit[1], 120,60,false);
			fish_bit[6]=Bitmap.createScaledBitmap(fish_bit[4], 120,60, false);
			fish_bit[7]=Bitmap.createScaledBitmap(fish_bit[5], 120,60,false);		
			Random rand = new Random();
			int n,k=0;
			for(k=0; k<8; k++)
			{
				n = rand.nextInt(display.getHeight());//generates random heights for bot direction alternative swimmers 
				// The rate is 5..9. Movement subtracts 3, so a fish moves 2..6 px per frame.
				inc_fish.add(k, rand.nextInt(5)+5);//increment rate for fishes
				//adding height of remaining swimmers
				fish_h[k]=n;
				//even numbered swimmers start from 0 horizontal coordinate(left side)
			if((k % 2)==0)
			{
				// Flag 0 means the fish swims rightward from x=0.
				fish_w[k]=0;
				flag[k]=0;
			}
			//odd numbered swimmers start from end horizontal coordinate(right side)
		   else 
			{
				// Flag 1 means the fish starts at the right edge and swims leftward, drawn
				// mirrored.
				fish_w[k]=display.getWidth();
				flag[k]=1;
			}
			   
		   }
	    }
	    
	    
	    @Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			mBackground = prefs.getString("imageList", "1");
			mMotion = prefs.getBoolean("livewallpaper_movement", true);
			
			// 0 is read as unset and keeps the current count. default_seekbar is static, so it is
			// shared with every engine and with the settings dialog.
			int count= prefs.getInt("seekBar", 0);
			drop=BitmapFactory.decodeResource(getResources(),R.drawable.bubble);
			if(count>0)
				LiveWallpaper.default_seekbar=count;
			
			// Both lists are cleared first because add(k, ...) needs exactly k existing entries.
			bubble_bit.clear();
			inc_bubble.clear();
			Random rand = new Random();
			int n,k=0;
			// default_seekbar must stay at or below 50, the length of the bubble arrays.
			for(k=0; k<default_seekbar; k++)
			{
				//adding new bubble heights on SharedPreferenceChange
				bubble_h[k]=display.getHeight()/(k+1);
				n = rand.nextInt(display.getWidth());
				//adding new bubble width on SharedPreferenceChange
				bubble_w[k]=n;
				n = rand.nextInt(20);
				// n is 0..19, so bubbles are 31..50 px square.
				bubble_bit.add(k,Bitmap.createScaledBitmap(drop, 50-n,50-n,false));
				inc_bubble.add(k, rand.nextInt(5)+5);//increment rate for bubble
			}
			
			// Values "1" to "3" pick those backgrounds, and any other value falls back to
			// aqurium4.
			if(mBackground.equals("1"))
				back=BitmapFactory.decodeResource(getResources(),R.drawable.aqurium1);
			else if(mBackground.equals("2"))
				back=BitmapFactory.decodeResource(getResources(),R.drawable.aqurium2);
			else if(mBackground.equals("3"))
				back=BitmapFactory.decodeResource(getResources(),R.drawable.aqurium3);
			else 
				back=BitmapFactory.decodeResource(getResources(),R.drawable.aqurium4);

			
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
	        super.onCreate(surfaceHolder);
	    }

	    @Override
		public void onDestroy() {
	        super.onDestroy();
	        mHandler.removeCallbacks(mDrawPattern);
	        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
	    }

	    @Override
		public void onVisibilityChanged(boolean visible) {
	    	mVisible = visible;
	        if (visible) {
	            drawFrame();
	        } else {
	            mHandler.removeCallbacks(mDrawPattern);
	        }
	    }

	    @Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	        super.onSurfaceChanged(holder, format, width, height);
	        drawFrame();
	    }

	    @Override
		public void onSurfaceCreated(SurfaceHolder holder) {
	        super.onSurfaceCreated(holder);
	    }

	    @Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
	        super.onSurfaceDestroyed(holder);
	        mVisible = false;
	        mHandler.removeCallbacks(mDrawPattern);
	    }

	    @Override
		public void onOffsetsChanged(float xOffset, float yOffset,
	            float xStep, float yStep, int xPixels, int yPixels) {
	    	// The size is re-read so the edge checks in drawFish and drawDrop use the current
	    	// display dimensions.
	    	scrn_w=display.getWidth();
	    	scrn_h=display.getHeight();
	        drawFrame();
	    }
	    
	    

	    /*
	     * Draw one frame of the animation. This method gets called repeatedly
	     * by posting a delayed Runnable.
	     */
	    
	     void drawFrame() {
	    	final SurfaceHolder holder = getSurfaceHolder();

	        Canvas c = null;
	        try {
	                c = holder.lockCanvas();
	                if (c != null) {
	                // The background is drawn unscaled at the origin and covers the previous
	                // frame.
	                c.drawBitmap(back, 0, 0,null);	//background image
	                drawPattern(c);
	            }
	        } finally {
	            // Unlock only a canvas that was actually locked.
	            if (c != null) 
	            {  
	            	holder.unlockCanvasAndPost(c);
	            }
	        }

	        // Clearing the pending post first keeps a single frame loop even when several
	        // callbacks call drawFrame.
	        mHandler.removeCallbacks(mDrawPattern);
	        if (mVisible) {
	            // 40 ms gives about 25 frames per second. The loop stops once mVisible is false.
	            mHandler.postDelayed(mDrawPattern, 40);//thred for delay between frames
	        }
	    }

	     void drawPattern(Canvas c) 
	     {

	    	 c.save();
				
			 for(int i=0; i<8; i++)
			 {
				 if((i % 2)==0)//draw fishes coming from left side 
					 drawFish(fish_h[i],fish_w[i],c,i+1,flag[i],fish_bit[i],matrix1);
				 else //drwimae fishes coming from right side
					 drawFish(fish_h[i],fish_w[i],c,i+1,flag[i],fish_bit[i],matrix2);
			}
			
			if(mMotion)
			{
				for(int i=0; i<default_seekbar; i++)
				{
					drawDrop(bubble_h[i],bubble_w[i],c,i+1,bubble_bit.get(i));	
				}
			}
				
			c.restore();
		}
	    
	   //function to draw bubble 
	   //vertical alignment and increment based on height
	   //horizontal alignment based on random width
	  public void drawDrop(int hdth ,int wdth,Canvas c,int number, Bitmap bit)
	  {
		Random rand = new Random();
		 
		// number is 1-based. A bubble rises until y reaches 0 or below, then restarts at the bottom
		// at a random x, and is not drawn on that frame.
		if(bubble_h[number-1]>0)
		  {
		     c.drawBitmap(bit, wdth, hdth,null);//drawing bubble on canvas from bottom to top
		     bubble_h[number-1]-=inc_bubble.get(number-1); //decrementing height for next call
		  }

		else//on 0 height
		{ bubble_h[number-1]=scrn_h;//bubble height set to screen height
		  bubble_w[number-1]=rand.nextInt(scrn_w);//random bubble width selection
		}
	  }
	
	  //in this drawimage function image is drawn based on flag condition if its set than 
	  //above image is swimin from right side else from left side 
	  //there is increment rate for each swimer which are set randomly
	  //swimer hieght are random and height are same for both direction swimmers,
	  //swimer width is set by screen width and their width is incremented and decremented
	  //according to direction  
	  public void drawFish(int hdth,int wdth,Canvas c,int number,int flg,Bitmap fish1,Matrix matrix)
	  {
			//checking horizontal coordinate
			 //if width of swimer is reached at the end of screen's width
			//at left side or at right side       
	         //then in this case swimer is refreshed at side
			 //this refresh contain change of height randomly
			//and increment rate is aslo random for both swimmers
		  if(scrn_h>(fish1.getHeight()+hdth)  && (scrn_w>fish1.getWidth()+wdth) )
		  {
			 //flag==0 this is for swimmers comming from left side  
			 if(flg==0)
			  {  
				 //drawing image on left side i.e from off from screen
				 //this image swim from left side
				 c.drawBitmap(fish1, wdth, hdth,null);
				 // number is the 1-based fish index.
				 fish_w[number-1]+=(inc_fish.get(number-1)-3);//increment width to next step
			  }
			 
			//flag==1 this is for swimmers comming from right side
			else if(hdth>0  && wdth>0)
		    {     //fish1 is swimmer's image which reappears at right from offscreen side    
		    	  // A mirrored copy is created on every frame for leftward swimmers.
		    	  Bitmap fish=Bitmap.createBitmap(fish1, 0, 0, fish1.getWidth(), fish1.getHeight(), matrix, true);
				 c.drawBitmap(fish, wdth, hdth,null);//image swims
				 fish_w[number-1]-=(inc_fish.get(number-1)-3);//horizontal decremnt width
		    }	
		    else flag[number-1]=0;//this indicates that swimer comming from left side
	      }
		  
		else //on side of the screen image is refreshed
		{
			Random rand = new Random();
			flag[number-1]=1; // refreshed image swimmers comming from right side
			// The new height is -1..scrn_h-2.
			fish_h[number-1]=rand.nextInt(scrn_h)-1;//height change
		    // A fish that reaches the right or bottom edge turns leftward.
		    fish_w[number-1]-=(inc_fish.get(number-1)-3);
		}
	  }
	}
}
