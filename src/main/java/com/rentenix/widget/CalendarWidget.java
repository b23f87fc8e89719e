/*
 * Draws a month calendar as a fixed grid of 42 cells, six weeks of seven days, which can be paged
 * by horizontal swipes and tapped to pick dates. refresh() recomputes each cell's date, flags,
 * mark and optional lunar label from year, month, first_day_of_week, marks and selected_dates,
 * then invalidates. onDraw() only lays out the cell rectangles from the view size and asks each
 * cell to paint itself with one shared Paint. Dates are packed into ints by date2int for map keys
 * and selection lookups, with months 0-based as in Calendar. Changes to marks or selections show
 * only after refresh().
 */
package com.rentenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rentenix.BaseApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CalendarWidget extends View {

	/**
	 * Colours and text sizes read by every cell on each draw; edited values take effect at the
	 * next invalidate.
	 */
	final public Config config = new Config();

	/**
	 * Uses Calendar day-of-week numbering. It must stay declared above
	 * year and month, because their initializers call today(), which reads this field.
	 */
	public int        first_day_of_week = Calendar.MONDAY;
	public boolean    display_lunar     = true;

	public int        year              = today().get(Calendar.YEAR);
	/**
	 * Month is 0-based like Calendar.MONTH, and refresh() folds it back into 0..11 when it is one
	 * step past either end.
	 */
	public int        month             = today().get(Calendar.MONTH);
	/**
	 * Pixel gap cut from the right and bottom of each cell except the last column and row, so the
	 * widget background shows through as grid lines.
	 */
	public int        cell_border_x     = 1;
	public int        cell_border_y     = 1;
	/**
	 * Holds packed date2int values; duplicates are kept, and refresh() only tests whether a value
	 * is present.
	 */
	final public ArrayList<Integer>        selected_dates    = new ArrayList<Integer>();
	/**
	 * Keyed by date2int value, so there is at most one mark per day and a later add_mark replaces
	 * the earlier one.
	 */
	final public HashMap<Integer,Mark>     marks             = new HashMap<Integer,Mark>();
	/**
	 * When set, taps go to onclick instead of the built-in select-and-refresh, and onstatus runs
	 * after each month change.
	 */
	public EventListener      event_listener    = null;

	/**
	 * Always 42 entries in row-major order, reused across refreshes; the index is row*7+column.
	 */
	private ArrayList<CalendarCell>cells             = new ArrayList<CalendarCell>();

	private Paint             paint             = new Paint();

	public CalendarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Cells start blank; refresh() must run before they show any dates.
		for(int i=0; i<(6*7); i++) {
			cells.add(new CalendarCell()); 
		}
		this.invalidate();
	}

	/**
	 * One grid slot: refresh() fills its date fields and flags, onDraw() sets rect, then draw()
	 * paints it.
	 */
	public static class CalendarCell {
		public RectF   rect            = new RectF(); 
		public String  date            = "";
		public Mark    mark            = null;
		public String  lunar           = null;
		public int     year            = 0;
		public int     month           = 0;
		public int     day             = 0; 
		public boolean selected        = false;
		public boolean in_active_month = false;
		public boolean today           = false; 
		public boolean holiday         = false;

		/**
		 * Paints into rect with the Paint shared by all cells, so each section resets the
		 * attributes it relies on before drawing.
		 */
		public void draw(Canvas canvas,final Config config,Paint pt) { 
			// 绘制背景 
			{
				// Background priority is selected, then today, then weekend, then normal.
				pt.setColor(selected ? config.selected_day_bg :
								       today ? config.today_bg : 
								       holiday ? config.holiday_bg :
										         config.normal_day_bg);
				canvas.drawRect(rect,pt);
			}

			// 绘制日期 
			{
				// 设置影响日期文字的几个属性
				pt.setTypeface(null);
				pt.setAntiAlias(true);
				pt.setShader(null);
				pt.setFakeBoldText(true); 
				pt.setTextSize(config.day_text_size); 
				pt.setColor(config.active_day_font_color);
				pt.setUnderlineText(false); 
				if( !in_active_month ) {
					pt.setColor(config.inactive_day_font_color);
				} 
				if( today ) {
					pt.setUnderlineText(true);
				} 

				// 获取日期文字的高度
				int iTextHeight = (int) (-pt.ascent() + pt.descent());
				// 计算日期文字的绘制位置
				float iPosX = rect.left + rect.width() / 2 - pt.measureText(date) / 2;
				// The baseline centres the text box vertically, then lifts it by a fifteenth of
				// the cell height; a height of 60 and a text height of 18 give top + (60 - 21) - 4
				// = top + 35.
				float iPosY = rect.top + ( rect.height() - (rect.height() - iTextHeight) / 2 ) - rect.height() / 15;
				// 绘制日期文字
				canvas.drawText(date, iPosX, iPosY, pt);
				pt.setUnderlineText(false);
			}


			// 绘制农历 
			if(lunar!=null&&lunar.length()>0) {
				// 设置影响农历文字的几个属性
				pt.setShader(null);
				pt.setFakeBoldText(false); 
				pt.setTextSize(config.lunar_text_size); 
				pt.setColor(config.active_day_font_color);
				pt.setUnderlineText(false); 
				if( !in_active_month ) {
					pt.setColor(config.inactive_day_font_color);
				}
				// 计算农历文字的绘制位置

				float iPosX = rect.left + rect.width() - pt.measureText(lunar) - 2;
				float iPosY = rect.bottom - 4;
				// 绘制农历文字
				canvas.drawText(lunar, iPosX, iPosY, pt); 
			}

			// 绘制标记
			if(mark != null) {
				this.draw_mark(canvas,config,pt);
			}
		}

		/**
		 * Draws a filled triangle in the cell's top-right corner with the mark text over it.
		 */
		public void draw_mark(Canvas canvas,final Config config,Paint pt) {
			// This style stays on the shared Paint for everything drawn after it.
			pt.setStyle(Paint.Style.FILL_AND_STROKE);
			// 绘制背景
			{
				pt.setColor(mark.color_bg);
				Path path = new Path();
				// The triangle leg is three fifths of the cell height but at most half its width;
				// a 60 by 40 cell gives 36, and 72 > 40 caps it at 20.
				int w = (int) (rect.height() * 3/5);
				if( w*2 > rect.width() ) {
					w = (int) (rect.width() / 2);
				}
				// The corners are the left end of the top edge, the top-right corner, and the
				// point w down the right edge.
				path.moveTo(rect.right-w,rect.top);
				path.lineTo(rect.right,rect.top);
				path.lineTo(rect.right,rect.top+w);
				path.lineTo(rect.right-w,rect.top);
				path.close();
				canvas.drawPath(path,pt);
			}

			// 绘制文字
			{
				// 设置影响标记文字的几个属性
				pt.setShader(null);
				pt.setFakeBoldText(false); 
				pt.setTextSize(config.mark_text_size); 
				pt.setColor(mark.color_font);
				pt.setUnderlineText(false); 
				// 计算标记文字的绘制位置
				float iPosX = rect.left + rect.width() - pt.measureText(mark.text);
				float iPosY = rect.top + BaseApp.dip2pix(8);
				// 绘制标记文字
				canvas.drawText(mark.text, iPosX, iPosY, pt); 
			}
		}
	}


	/**
	 * Plain holder returned by get_selected_dates; month is 0-based.
	 */
	public static class Date {
		public int year;
		public int month;
		public int day;
		public Date(int y,int m,int d) {
			year  = y;
			month = m;
			day   = d;
		}
	}

	public static class Config {
		/**
		 * Sizes are converted from dp once, when the Config is created.
		 */
		public int day_text_size             = BaseApp.dip2pix(13);        // 日期的字体大小
		public int lunar_text_size           = BaseApp.dip2pix(7);         // 农历的字体大小
		public int mark_text_size            = BaseApp.dip2pix(9);         // 标记文字的字体大小
		public int calendar_bg_color         = Color.rgb(255,255,255);	   // 日历的背景颜色
		public int normal_day_bg             = Color.rgb(230,230,230);	   // 默认的条目背景颜色
		public int active_day_font_color     = Color.rgb(66,66,66);	       // 正常月份条目的日期文字的正常颜色
		public int inactive_day_font_color   = Color.rgb(190,190,190);	   // 非正常月份条目的日期文字的颜色
		public int today_bg                  = Color.rgb(187,221,255);	   // 今天的背景颜色
		public int selected_day_bg           = Color.rgb(70,164,228); 	   // 被选中条目的背景颜色
		public int holiday_bg                = Color.rgb(220,220,220);	   // 假日的背景颜色
	}

	/**
	 * Per-day badge: triangle colour, label colour and the label drawn over the triangle.
	 */
	public static class Mark {
		public int     color_bg;
		public int     color_font;
		public String  text;
		public Mark(int bg_color,int font_color,String label) {
			color_bg   = bg_color;
			color_font = font_color;
			text       = label;
		}
	}

	/**
	 * onstatus fires after a month change has been refreshed; onclick receives the tapped cell,
	 * including cells of neighbouring months.
	 */
	public interface EventListener {
		public void onstatus(final CalendarWidget cal);
		public void onclick(final CalendarWidget cal,final CalendarCell cell);
	}


	/**
	 * Packs a date as year*10000 + month*100 + day with a 0-based month; year 12, month 3, day 4
	 * gives 120304, and the int2* methods reverse it.
	 */
	public static int date2int(int year,int month,int day) {
		return ( year * 10000 + month * 100 + day );
	}
	public void add_mark(int year,int month,int day,int color_bg,int color_font,String text) {
		marks.put(date2int(year,month,day),new Mark(color_bg,color_font,text)); 
	}
	public static int int2day(int n) {
		return (n % 100);
	}
	public static int int2month(int n) {
		int day = n % 100;
		// Drops the day digits, then keeps the next two; 120304 becomes 1203, then 3.
		return ( ((n - day) / 100)%100 );
	}
	/**
	 * Drops the low four digits; 120304 gives 12.
	 */
	public static int int2year(int n) {
		int md = n  % 10000;
		return ( (n - md) / 10000 ); 
	}

	/**
	 * Unpacks each stored value in insertion order, duplicates included.
	 */
	public Date[] get_selected_dates() {
		Date[] dates= new Date[selected_dates.size()];
		for(int i=0;i<selected_dates.size();i++) {
			int n = selected_dates.get(i);
			dates[i] = new Date(int2year(n),int2month(n),int2day(n));
		} 
		return dates;
	} 

	/**
	 * Saturday and Sunday count as holidays; no other day is flagged.
	 */
	private boolean day_holiday(Calendar day) {
		final int day_of_week = day.get(Calendar.DAY_OF_WEEK);
		return ( day_of_week == Calendar.SATURDAY || day_of_week == Calendar.SUNDAY );
	}

	/**
	 * Rebuilds all 42 cells for year and month, then requests a redraw.
	 */
	public void refresh() { 
		// year or month overflows
		if( month < 0 ) {
			month = 11;
			year -= 1;
		}
		if( month > 11 ) {
			month = 0;
			year += 1;
		}
		// get today
		Calendar now       = today();
		// Today's packed value, taken before now is moved to the displayed month.
		final int today_int = date2int(now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH));

		// update cell info
		// move to first day of current month
		now.set(Calendar.YEAR,year);
		now.set(Calendar.MONTH,month);
		now.set(Calendar.DAY_OF_MONTH, 1); 

		// move to first day of visible month in our calendar 
		// eg. if the first day of current month is tuesday,
		// we should move to the monday before it
		{
			// Days to step back to the first column; with the default Monday start, a month
			// beginning on Wednesday (4) gives 2, and one beginning on Sunday (1) gives -1, which
			// is replaced by 6.
			int day = now.get(Calendar.DAY_OF_WEEK) - first_day_of_week;
			if(day < 0) {
				day = 6;
			}
			now.add(Calendar.DAY_OF_WEEK,-day);
		}

		// update cells
		for(int i=0;i<6;i++) {
			for(int k=0;k<7;k++) { 
				// Advances one day per cell, so the grid covers 42 consecutive days, from trailing
				// days of the previous month into the next.
				final CalendarCell cell = cells.get(i*7+k);
				cell.year            = now.get(Calendar.YEAR);
				cell.month           = now.get(Calendar.MONTH);
				cell.day             = now.get(Calendar.DAY_OF_MONTH);
				final int date_int   = date2int(cell.year,cell.month,cell.day); 
				cell.date            = Integer.toString(cell.day);
				cell.in_active_month = (year == cell.year && month == cell.month); 
				cell.today           = (today_int == date_int);
				cell.holiday         = day_holiday(now);
				cell.mark            = marks.get(date_int); 
				// The lunar label is built from now's current day, so it must come before now
				// advances.
				cell.lunar           = display_lunar ? new CalendarLunar(now).toString() : null; 
				// A linear search, so its cost grows with the number of selections.
				cell.selected        = (selected_dates.indexOf(date_int) >= 0);
				now.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		this.invalidate();
	}

	/**
	 * Midnight of the current day in the default time zone, with milliseconds left unchanged; the
	 * week start follows first_day_of_week.
	 */
	public Calendar today() {
		final Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		now.set(Calendar.HOUR_OF_DAY,0);
		now.set(Calendar.MINUTE,0);
		now.set(Calendar.SECOND,0);
		now.setFirstDayOfWeek(this.first_day_of_week);
		return now;
	}

	/**
	 * Shifts the visible month and rebuilds the cells before notifying, so the listener sees the
	 * new year and month.
	 */
	public void month_step(int delta) {
		month += delta;
		this.refresh();
		if(event_listener!=null)
		{
			event_listener.onstatus(this);
		}
	}

	public void month_next() {
		month_step(1);
	}

	public void month_prev() {
		month_step(-1);
	}

	/**
	 * Selection changes are not redrawn until refresh() runs.
	 */
	public void select_none() {
		selected_dates.clear();
	}

	public void select_cell(final CalendarCell cell) {
		// No duplicate check, so a cell selected twice is stored twice.
		selected_dates.add(date2int(cell.year,cell.month,cell.day));
	}

	public void select(int year,int month,int day) {
		selected_dates.add(date2int(year,month,day)); 
	}

	@Override
	protected void onDraw(Canvas canvas) {   
		super.onDraw(canvas);
		// Cell rects are recomputed from the view size on every draw, so they are valid only after
		// the first onDraw.
		final float width  = this.getWidth();
		final float height = this.getHeight(); 
		// draw background
		paint.setColor(this.config.calendar_bg_color);
		canvas.drawRect(0,0,width,height,paint);

		// draw cells
		final float w = width / 7;
		final float h = height / 6;
		for(int i=0;i<6;i++) {
			for(int k=0;k<7;k++) { 

				final CalendarCell cell = cells.get(i*7+k);

				   cell.rect.left = k * w;
				   cell.rect.top  = i * h;
				   // The last column and row reach the view edge exactly, absorbing rounding; the
				   // others lose the border gap.
				   cell.rect.right  = ( k == (6) ?  width :  cell.rect.left + w - cell_border_x );
				   cell.rect.bottom = ( i == (5) ? height : cell.rect.top  + h - cell_border_y );
				   cell.draw(canvas,this.config,this.paint); 
			}
		}

	}

	/**
	 * X of the last ACTION_DOWN, used to tell swipes from taps.
	 */
	float   touch_event_down_x = 0;

	public boolean onTouchEvent(final MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		// Returning true here is what makes the view receive the later move and up events.
		case MotionEvent.ACTION_DOWN:
			touch_event_down_x = event.getX();
			handled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP: 
			float dist_x = event.getX() - touch_event_down_x;
			// Horizontal travel over a third of the width pages the month, with a rightward swipe
			// going back; travel under a seventh counts as a tap, and anything between is ignored.
			if( Math.abs(dist_x) > (this.getWidth()/3) ) {
				if( dist_x > 0 ) {
					this.month_prev();
				} else {
					this.month_next();
				}
			} else if( Math.abs(dist_x) < (this.getWidth() / 7.0) ) { // click
				float w = this.getWidth() / 7.0F;
				float h = this.getHeight() / 6.0F; 
				// Row and column come from integer division; touches on the far edge are clamped
				// to the last row or column.
				int i = (int) (event.getY() / h);
				int k = (int) (event.getX() / w);
				if( i >= 6 ) { i = 5; } 
				if( k >= 7 ) { k = 6; } 
				final CalendarCell cell = cells.get(i*7+k);
				if(event_listener!=null) {
					event_listener.onclick( this, cell );
				} else {
					this.select_cell( cell ); 
					this.refresh();
				}
			}
			handled = true;
			break;
		}
		return handled;
	}


}
