/*
 * Hosts a LongCollage, forwards edits to it and redraws after each change; edits include stickers,
 * background, frame, stroke, round corners and margin. Each touch event goes first to a
 * GestureDetector, which handles taps, long press and double tap. Each event then goes through a
 * switch: two-finger spacing drives zoom, a hit on an edge moves that edge, and a long press
 * starts a drag that floats a thumbnail window and swaps two shapes on release. Otherwise one
 * finger pans the collage or moves a sticker. initCollage needs a laid-out width and defers itself
 * to onLayout until there is one. beginSave and endSave bracket an export by showing a snapshot
 * while the collage matrix is reset.
 */
package com.gartalix.photo.collage.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.fragment.CollageActionBar;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.photopick.PhotoPickActivity;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.Util;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 支持拖拽图片换位置、支持缩放和平移图片。
 */
public class LongImageView extends View implements CollageView{
	final static private String TAG = "LongImageView";
	
	 /**
	  * The hosting Activity must match this request code in its result handling to receive the
	  * images picked for an empty shape.
	  */
	 public static final int SELECT_IMAGE_FOR_COLLAGE_REQ_CODE = 3;//从PhotoPick Activity的请求码
	
    protected Context mContext;
   
    private LongCollage collage;
    private GestureDetector mGestureDetector;
    
    /**
     * Shape hit on ACTION_DOWN; only whether it is non-null matters, since it gates panning and
     * the pan itself goes through the collage; it is cleared on up or cancel.
     */
    private BitmapImageShape motionShape;
    /**
     * Either the shape last tapped or the drop target highlighted during a drag; onDrag and onDrop
     * clear its selection flag.
     */
    private BitmapImageShape selectShape;
    /**
     * Sticker hit on ACTION_DOWN; it receives the rest of that gesture's events until release
     * resets its mode.
     */
    private StickerView motionSticker;
    
    //drag-and-drop 
    private BitmapImageShape mDragShape;

	WindowManager mWindowManager = null;
    WindowManager.LayoutParams mWindowParams = null;
    private ImageView mDragImageView = null;

    /**
     * Half the 80dp thumbnail size, so the floating image is centred on the finger.
     */
    private int mDragPointX;
    private int mDragPointY;
    /**
     * Raw screen coordinate minus view-local coordinate; adding it converts a view-local touch
     * into the screen position of the overlay window.
     */
    private int mDragOffsetX;
    private int mDragOffsetY;
    private boolean mDragAndDropStarted = false;//长按后  可能是长按拖动、也可能是普通长按
    
    /**
     * Previous pointer position, used to turn each move into an incremental delta for edge moves
     * and panning.
     */
    private float lastX, lastY;
    /**
     * One-shot call run at the next layout; it is set when initCollage finds the view still has no
     * width.
     */
    private Runnable onLayoutRunnable;
    
    //处理拖拽边框 
    private boolean mMoveRectEdge;

    //Bitmap Paint
    private Paint mPaint;
    
    //处理缩放
    private float oldDist=0;
    /**
     * Collage scale captured when the pinch starts; each pinch move multiplies this baseline
     * rather than the current scale.
     */
    private float imgScale=1;

    public LongImageView(Context context) {
        super(context);
        sharedConstructor(context);
    }

    public LongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor(context);
    }

    public LongImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor(context);
    }

    private void sharedConstructor(Context context) {
        mContext = context;
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The field is cleared before running, so if initCollage defers again because the width is
        // still zero, the new runnable survives.
        if(onLayoutRunnable!=null){
        	Runnable onLayout=onLayoutRunnable;
        	onLayoutRunnable=null;
        	onLayout.run();
        }
    }
    
    /**
     * Builds a new LongCollage at the current size, carrying background, frame and stickers over
     * from the old one before recycling it, so re-initialising keeps those decorations.
     */
    public void initCollage(final String[] imagePathList){
    	int w=getWidth();
        int h=getHeight();
        
        if(w<=0){
        	onLayoutRunnable=new Runnable() {
				@Override
				public void run() {
					initCollage(imagePathList);						
				}
			};
        }else{
        	LongCollage newCollage = new LongCollage(this, w, h);
        	
        	if(collage!=null){        	
        		newCollage.setBgPath(collage.getBgPath());
        		newCollage.setFramePath(collage.getFramePath());
        		newCollage.stickers=collage.stickers;
        		collage.recycle();
        		collage=null;
        	}
        		
        	collage=newCollage;
        	
        	collage.init(imagePathList);
	        this.invalidate();
        }
    }

    /**
     * Requires initCollage to have created the collage.
     */
    public void changeOrientation(){
    	collage.changeOrientation();
    	this.invalidate();
    }
    
    @Override
    public Collage getCollage() {
        return collage;
    }
    
    @Override
    public void invalidate() {
        super.invalidate();
    }
    
    public void recycle() {
    	if(collage!=null)
    		collage.recycle();
    }

    //-----------------------处理   Sticker focus drop-------------------------
    @Override
    public void add(StickerView sticker) {
    	collage.add(sticker);
    	this.invalidate();
    }

    @Override
    public void remove(StickerView sticker) {
        collage.remove(sticker);
        invalidate();
    }
    
    @Override
    public void focus(ImageShape shape){
    	collage.focus(shape);
    	this.invalidate();    	
    }
    
    @Override
    public void drop(StickerView sticker) {
        collage.drop(sticker);
        invalidate();
    }

    @Override
    public void rise(StickerView sticker) {
        collage.rise(sticker);
        invalidate();
    }

    @Override
    public StickerView getFocusSticker() {
        return collage==null?null:collage.getFocusSticker();
    }
    
    public BitmapImageShape getFocusBitmapImageShape() {
    	return collage==null?null:collage.getFocusBitmapImageShape();
    }
    
    public int getCollageOrientation(){
    	// Reports vertical before any collage exists.
    	return collage==null?LongCollage.ORIENTATION_VERTICAL:collage.getOrientation();
    }

    @Override
    public SVGShape getFocusSvgShape() {
    	// This view works with bitmap shapes only, so there is never an SVG focus.
    	return null;
    }
    
    @Override
    public ImageShape getFocusImageShape(){
    	return getFocusBitmapImageShape();
    }

    @Override
	public String getFocusImage() {
		BitmapImageShape shape=getFocusBitmapImageShape();
		return shape!=null?shape.getImagePath():null;
	}
    
    //------------------处理Frame等-----------------
    @Override
    public void setCollageBgPath(String bg) {
    	if(collage!=null){
    		collage.setBgPath(bg);
    		invalidate();
    	}
    }
    
    @Override
    public void setCollageFramePath(String framePath) {
    	if(collage!=null){
    		collage.setFramePath(framePath);
    		invalidate();
    	}
	}
    
    @Override
    public void adjustStrokeWidth(float width){
		if (collage != null) {			
			collage.adjustStrokeWidth(width);
		}
		invalidate();
	}
    
    /**
     * 设置圆角
     * @param round
     */
    @Override
    public void adjustRound(int round){
    	if(collage!=null){
    		collage.adjustRound(round);
    		invalidate();
    		}
    }
    
    /** 取e两点距离 */
    private float spacing(MotionEvent event) {
    	// Distance between the first two pointers; the event must carry at least two. Example:
    	// (0,0) and (30,40) give 50.
    	float x = event.getX(0) - event.getX(1);
    	float y = event.getY(0) - event.getY(1);
    	return (float) Math.sqrt(x * x + y * y);
    }
    
    //-----------------------处理手势-------------------------
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	// Without a collage the gesture is not consumed.
    	if(collage==null) return false;
    	
    	//Events are routed to the gesture detector first. we still need it to track the touch events
        mGestureDetector.onTouchEvent(e);
        //处理缩放操作
        
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
        	// The second finger records the pinch baseline: spacing and current scale.
        	case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(e);
                imgScale=collage.getScale(); 
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX(); lastY = e.getY();
                //Handle sticker
                motionSticker = collage.getHitSticker(e);
                // A sticker hit takes priority, so the edge and shape hit tests are skipped and
                // motionShape stays null.
                if (motionSticker != null) {
                    motionSticker.handleMotion(e);
                    break;
                }
                
                //处理拖拽边框 
                mMoveRectEdge = collage.isHitRectEdge(e.getX(), e.getY());
                // When an edge is grabbed no shape is picked, so moves cannot pan at the same
                // time.
                if (!mMoveRectEdge) {
                    motionShape = collage.getHitBitmapImageShape(e.getX(), e.getY());  //处理拖拽Shape
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting either finger of a pinch ends the whole gesture; oldDist and motionShape are
            // reset, so the remaining finger neither zooms nor pans.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            	/* drag drop*/
                onDrop(e.getX(), e.getY());            

                //处理 sticker
                if (motionSticker != null)
                    motionSticker.setMode(StickerView.ModifyMode.None);

                //结束拖拽边框
                if (mMoveRectEdge) {
                    mMoveRectEdge = false;
                    collage.stopMoveRectEdge(e.getX(), e.getY());
                }
                
                invalidate();
                motionSticker = null;
                motionShape = null;
                oldDist=0;
                break;
            case MotionEvent.ACTION_MOVE:
            	//可能放大、平移、拖拽边框、单指拖拽操作（缩放状态下一指长按+双指缩放，是缩放）
            	if(oldDist>10){//处理缩放
            		float newDist = spacing(e);
                    float scale = (float) Math.sqrt(newDist/oldDist);
                    collage.zoomTo(imgScale*scale, e.getX(), e.getY());
            		this.invalidate();
            	} else if (mMoveRectEdge) {	//处理拖拽边框 (优先级大于拖拽Shape)
                    // Deltas are incremental: lastX and lastY move with each event.
                    float mx = e.getX() - lastX;
                    float my = e.getY() - lastY;
                    collage.moveRectEdge(mx, my);
                    lastX = e.getX();
                    lastY = e.getY();
                    invalidate();
                } else if(mDragAndDropStarted) {//drag drop，长按之后拖拽图片换位置
                    // The offset is recomputed from this event before the overlay is positioned.
                    mDragOffsetX=(int) (e.getRawX()-e.getX());
                    mDragOffsetY=(int) (e.getRawY()-e.getY());
                	onDrag(e.getX(), e.getY());
                    invalidate();
                    break;
                }            
                else {//处理单指平移操作
                    // Handle sticker movement
                    if (motionSticker != null) {
                        motionSticker.handleMotion(e);
                        invalidate();
                    }
                    
                    //处理平移Shape
                    if (motionShape != null) {//只处理被点中Shape的平移
                        // Pans only when the finger went down on a shape, moving by the distance
                        // since the previous event.
                        float dx = e.getX() - lastX;
                        float dy = e.getY() - lastY;
                        collage.panBy(dx, dy);
                        lastX = e.getX();
                        lastY = e.getY();
                        invalidate();
                    }    
                }
                break;                
        }
        return true;
    }

    //Override callback method to draw contents to the surface
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
    	// While a save snapshot exists it is drawn instead of the live collage, so the screen does
    	// not show the reset matrix during export.
    	if(cache!=null && !cache.isRecycled())
			canvas.drawBitmap(cache, 0, 0, null);
    	else if(collage!=null){
    		try{
    			collage.onDraw(mContext, canvas);
    		}catch (Exception | OutOfMemoryError e) {
    			System.gc();
				Toast.makeText(getContext(), R.string.oom, Toast.LENGTH_SHORT).show();
			}
    	}else
			super.onDraw(canvas);
    }
    
    private Bitmap cache;
    /**
     * Collage matrix saved by beginSave and restored by endSave; the two must be called in pairs,
     * and both need a collage.
     */
    Matrix oldMatrix;
    public void beginSave(){    	
    	oldMatrix = collage.getMatrix();
    	
		setDrawingCacheEnabled(true);
		buildDrawingCache();
		// The copy keeps the image after the drawing cache is turned off. The matrix is reset only
		// after the snapshot, so the snapshot shows the user's current view.
		cache = Bitmap.createBitmap(getDrawingCache());
		setDrawingCacheEnabled(false);
		invalidate();		
		
		collage.setMatrix(new Matrix());
    }
    
    public void endSave(){
    	// Restoring the matrix and freeing the snapshot returns onDraw to live rendering.
    	collage.setMatrix(oldMatrix);
    	
		if(cache!=null){
			cache.recycle();
			cache=null;			
		}
		invalidate();
    }
    
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    	
    	@Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //Handle sticker
            StickerView sticker = collage.getHitSticker(e,false);
            if (sticker != null) {
            	// A tap on an unfocused sticker only focuses it; its corner handles act once focused.
            	boolean wasFocused = sticker.isFocus();
            	focus(sticker);
                // The sticker has already been focused by the call above, so only the earlier
                // state decides whether the tap reaches it.
                if (wasFocused) sticker.onSingleTap(e);
                
            } else{
            	selectShape = collage.getHitBitmapImageShape(e.getX(), e.getY());
            	if(selectShape!=null) {
            		
            		if(!TextUtils.isEmpty(selectShape.getImagePath())){
            			focus(selectShape);
            		}else{
            			// The picker gets the index of the tapped shape in the SVG shape list,
            			// which is -1 when it is not in that list, plus the shape count and
            			// current images.
            			Intent i = new Intent("picbox.ACTION_MULTIPLE_PICK");
    					i.setClass(mContext, PhotoPickActivity.class);
    					i.setType("image/*");
    					i.putExtra("fixedCount", true);
    					
    					if(getCollage().getSVGShapeList() != null){
    						i.putExtra("selectPosition", getCollage().getSVGShapeList().indexOf(selectShape));
    					}
    					i.putExtra("max", getCollage().getSvgShapeCount());
    					i.putExtra("images", getCollage().getSvgShapeImageList());
    					
    					((Activity)getContext()).startActivityForResult(i,SELECT_IMAGE_FOR_COLLAGE_REQ_CODE);
            		}
            	}else{
            		// A tap on empty background steps back through the fragment stack when it has
            		// entries: the action bar fragment goes back if present, otherwise the stack
            		// is popped. The context must be a FragmentActivity.
            		FragmentManager fm = ((FragmentActivity)getContext()).getSupportFragmentManager();
            		int backStackCount = ((FragmentActivity)getContext()).getSupportFragmentManager().getBackStackEntryCount();
            		if(backStackCount > 0){
            			CollageActionBar actionBar = (CollageActionBar) fm.findFragmentById(R.id.main_bottom_layout);
                		if (actionBar != null) {
                			actionBar.goBack();
            			} else {
            				fm.popBackStack();
            			}
            		}
            	}
            	
            }
            
            
            
            return false;
        }
    	
    	@Override
        public void onLongPress(MotionEvent e) {
    		// A long press on a border is left to edge moving instead of starting a drag.
    		if(!collage.isHitRectEdge(e.getX(), e.getY())){//点击边框时不拖拽
    			startDrag(e);
    		}    		
        }
    	
    	@Override
        public boolean onDoubleTap(MotionEvent e) {
    		//Handle sticker
            StickerView sticker = collage.getHitSticker(e);
            if (sticker != null) {
                sticker.onDoubleTap(e);
            } else{//点击无sticker时，切换缩放
            	// With no sticker hit, zoom toggles between its minimum and maximum.
            	collage.zoomMinOrMax();
            }
            return false;
        }

    	
    }

    
    //----------------DRAG AND DROP-------------------------
	private void destroyDragImageView() {
		// Does nothing when there is no floating view; otherwise it removes the window and drops
		// the bitmap reference.
		if (mDragImageView != null) {
			mWindowManager.removeView(mDragImageView);
			mDragImageView.setImageDrawable(null);
			mDragImageView = null;
		}

	}
	
	/**
	 * Creates an 80dp translucent overlay window that cannot take touches or focus, so the
	 * finger's events keep coming to this view. With top-left gravity, x and y are screen
	 * positions. Example: touchX 300, offset 0, 80dp at density 3 is 240 px, half is 120, so x =
	 * 180.
	 */
	private ImageView createDragImageView(BitmapImageShape shape, float touchX, float touchY) {
		Bitmap bm = shape.getSrcBitmap();

		mDragPointX=DensityUtil.dip2px(mContext, 80)/2;
		mDragPointY=DensityUtil.dip2px(mContext, 80)/2;
		
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.x = (int) (touchX - mDragPointX + mDragOffsetX);
		mWindowParams.y = (int) (touchY - mDragPointY + mDragOffsetY);
		mWindowParams.height = DensityUtil.dip2px(mContext, 80);
		mWindowParams.width = DensityUtil.dip2px(mContext, 80);
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.alpha=0.7f;
		mWindowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setBackgroundColor(Color.parseColor("#ff555555"));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageBitmap(bm);
		
		mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(iv, mWindowParams);
		return iv;
	}

	private void startDrag(MotionEvent e) {
		BitmapImageShape shape = getBitmapImageShape(e.getX(), e.getY());
		// A drag starts only for a shape with a source bitmap; the flag then routes each MOVE to
		// onDrag until release.
		if (shape != null && shape.getSrcBitmap() != null) {
			mDragShape = shape;			
			mDragAndDropStarted=true;
			
			destroyDragImageView();	
			mDragOffsetX=(int) (e.getRawX()-e.getX());
			mDragOffsetY=(int) (e.getRawY()-e.getY());
			mDragImageView=createDragImageView(shape, e.getX(), e.getY());			
		}
	}
	
	private void onDrop(float x, float y) {
		if(mDragAndDropStarted){
			destroyDragImageView();	
			mDragAndDropStarted=false;
	    	BitmapImageShape dropShape=getBitmapImageShape(x, y);
	    	// Shapes swap only when dropped on a different shape; either way the selection flags
	    	// on both shapes are cleared.
	    	if(dropShape!=null && dropShape!=mDragShape){
	    		//changePosition
	    		collage.changePosition(dropShape, mDragShape);
	    	}
	        if (mDragShape != null) {
	            mDragShape.setSelect(false);
	            mDragShape = null;
	        }
	        
	        if (selectShape != null) {
	            selectShape.setSelect(false);
	            selectShape = null;
	        }
		}
	}

	private void onDrag(float x, float y) {
		//选中shape
		BitmapImageShape shape = getBitmapImageShape(x, y);
		// Only the shape under the finger stays highlighted; the previous target is deselected
		// when the finger leaves it.
		if(selectShape!=null && selectShape!=shape)selectShape.setSelect(false);
		selectShape=shape;		
		if(selectShape!=null && !selectShape.isSelect()){
			selectShape.setSelect(true);
		}
		
        if (mDragImageView != null) {
        	mWindowParams.x=(int) (x - mDragPointX+mDragOffsetX);
        	mWindowParams.y=(int) (y - mDragPointY+mDragOffsetY);
        	mWindowManager.updateViewLayout(mDragImageView, mWindowParams);
        }
        
        // 当手指在组件顶部或底部的手指提示区，拖动画面
        int seg_w = getWidth() / 10;
		int seg_h = getHeight()/10;
		int seg_top = seg_h;
		int seg_bottom = getHeight()*9/10;

		int seg_left = seg_w;
		int seg_right = getWidth()*9/10;
		
		if(collage.getOrientation()==LongCollage.ORIENTATION_VERTICAL){
			if ((y < seg_top)) {
				collage.panBy(0,  seg_top/8);
			} else if (y > seg_bottom) {
				collage.panBy(0, -seg_top/8);
			}
		}
		
		if(collage.getOrientation()==LongCollage.ORIENTATION_HORIZONTAL){
			if ((x < seg_left)) {
				collage.panBy(seg_left/8, 0);
			} else if (x > seg_right) {
				collage.panBy(-seg_left/8, 0);
			}
		}
	}
	
	public Template toData(){
		return collage==null?null:collage.toData();
	}
	
	public int getMargin() {
		// getMargin and setMargin need an existing collage.
		return collage.getMargin();
	}
	
	public void setMargin(int targetMargin) {
		collage.setMargin(targetMargin);
		invalidate();
	}
	
	/**
	 * Hit test in view coordinates; it needs a collage.
	 */
	public BitmapImageShape getBitmapImageShape(float x, float y) {
		return collage.getHitBitmapImageShape(x, y);
	}
	
	
    
//---根据输入法弹出情况平移输入文字框位置-----------
    
    //用于记录显示inputText时调整位置，隐藏inputText时恢复调整
	private float lastPanForInputTextH=0;
	@Override
	public void panForInputText(int keyboardHeight){
		int[] imageViewLocation = new int[2];
		getLocationOnScreen(imageViewLocation);
		final int visibleHeight = DensityUtil.getScreenHeight(getContext())
				- keyboardHeight
				- Util.getStatusBarHeight(getContext())
				- DensityUtil.dip2px(getContext(), 96);
		
		StickerView sv=getFocusSticker();
		if(sv instanceof TextSticker){//只对文字sticker平移
			// Example: keyboard 800, view height 1600, sticker centre y 1000 give -(400 - 800 +
			// 1000) = -600, moving the view up 600 px. keyboardHeight/2 is integer division.
			float lastPanForInputTextH=-(keyboardHeight/2-getHeight()/2f+sv.getCenter().y);
			this.lastPanForInputTextH=lastPanForInputTextH;
			
			ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(this, "translationY", 0, lastPanForInputTextH);
			translateAnimation.setDuration(300);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.start();
			
		}
	}
	
	@Override
	public void resetPanForInputText(){		
		//恢复panForInputText之前的位置
		if(lastPanForInputTextH!=0){
			ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(this, "translationY", lastPanForInputTextH, 0);
			translateAnimation.setDuration(300);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.start();
			lastPanForInputTextH=0;
		}
	}

}
