/*
 * Finger-painting surface that keeps finished strokes in an off-screen white bitmap and draws the
 * stroke in progress on top of it. Touch events build a smoothed Path while the finger is down; on
 * release the path is painted into the bitmap and reset. onDraw shows the bitmap, then the live
 * path. clear() turns the brush into a wide white eraser, and save() writes only the committed
 * bitmap to a PNG file.
 */
package com.rentenix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rentenix.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GraffitilDrawView extends View {
	private int     view_width      = 0;
	private int     view_height     = 0;
	public Paint    paint           = null;
	Bitmap          cacheBitmap     = null;
	Canvas          cacheCanvas     = null;
	private Path    path;
	private float   preX;
	private float   preY;

	public GraffitilDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The bitmap is sized to the screen width and the screen height minus 105 dp, not to the
		// view's laid-out size.
		view_width = context.getResources().getDisplayMetrics().widthPixels;
		view_height = context.getResources().getDisplayMetrics().heightPixels
				- BaseApp.dip2pix(105);

		// 初始化画布
		cacheBitmap = Bitmap.createBitmap(view_width, view_height,
				Bitmap.Config.ARGB_8888);
		// Fills the bitmap white from a full-size int array, so construction briefly holds two
		// copies of the image in memory.
		cacheBitmap
				.setPixels(into_colors(), 0, view_width, 0, 0, view_width, view_height);
		cacheCanvas = new Canvas();
		cacheCanvas.setBitmap(cacheBitmap);

		path = new Path();
		// 定义Paint
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		// 设置画笔转弯处的连接风格
		paint.setStrokeJoin(Paint.Join.ROUND);
		// 设置笔触类型
		paint.setStrokeCap(Paint.Cap.ROUND);

		paint.setStrokeWidth(5);
		// 抗锯齿
		paint.setAntiAlias(true);
		// 使用抖动效果
		paint.setDither(true);

	}
	private int[] into_colors() {
		int[] colors = new int[view_width * view_height];
		for(int i=0;i<colors.length;i++) {
			colors[i] = Color.WHITE;
		}
		return colors;
	}
	/**
	 * 重写子函数ondraw,这里面主要放置的是绘制的相关代码
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 将生成的带有绘画内容的位图对象画到canvas上
		canvas.drawColor(Color.WHITE);
		final Paint bmpPaint = new Paint();
		canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
		// Sets anti-aliasing and bitmap filtering for the live path, which is drawn after the
		// cached strokes.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG )); 
		canvas.drawPath(path, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
	}

	/**
	 * 重写了函数ontouchevent,这个函数响应用户的触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			preX = x;
			preY = y;
			break;
		// 抬起时将路径画到缓存位图上
		case  MotionEvent.ACTION_UP:
			// Commits the finished stroke to the bitmap so it survives path.reset().
			cacheCanvas.drawPath(path, paint); 
			path.reset();
			break;
		case MotionEvent.ACTION_MOVE: 
			float dx = Math.abs(x - preX);
			float dy = Math.abs(y - preY);

			// 两点之间的距离大于等于5时，生成贝塞尔绘制曲线
			if (dx >= 5 || dy >= 5) {
				// 设置贝塞尔曲线的操作点为起点和终点的一半
				float cX = (preX + x) / 2;
				float cY = (preY + y) / 2;

				// 二次贝塞尔，实现平滑曲线；preX, preY为操作点
				path.quadTo(preX, preY, cX, cY); 
				// 第二次执行时，第一次结束调用的坐标值将作为第二次调用的初始坐标值
				preX = x;
				preY = y;
			}
			break;
		}
		invalidate();
		return true;
	} 
	/**
	 * Leaves the bitmap as it is; later strokes paint white 50 px lines, acting as an eraser until
	 * the paint is changed back.
	 */
	public void clear() {
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(50);
	}
	/**
	 * Returns false if creating or writing the file throws IOException; the live path, not yet
	 * committed, is not included.
	 */
	public Boolean save(String file_name) {
		Boolean success = false;
		try {
			File file = new File(file_name);
			file.createNewFile();
			try (FileOutputStream fileOS = new FileOutputStream(file)) {
				cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOS);
				fileOS.flush();
			}
			success = true; 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	} 
}
