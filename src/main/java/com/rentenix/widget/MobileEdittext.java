package com.rentenix.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**格式化的手机号控件*/
public class MobileEdittext extends EditText
{
	public boolean isTel = true; //是否按手机号码格式化

	public MobileEdittext(Context context)
	{
		this(context, null);
	}
	
	public MobileEdittext(Context context, AttributeSet attr)
	{
		super(context, attr);
		init();
	}
	
	private String addString = " ";
	private boolean isRun = false;

	private void init()
	{
		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// setText below fires this callback again. The flag skips that one nested call
				// instead of reformatting it; with formatting off there is no such call.
				if (isRun)
					isRun = false;
				else
				{
					isRun = isTel;
					if (isTel)
					{
						String newS = "";
						int i = 0;
						// Separators are stripped, then digits are regrouped 3-4-4, so
						// "13812345678" becomes "138 1234 5678".
						String orgS = s.toString().replace(addString, "");
						if (3 < orgS.length())
						{
							newS += orgS.substring(i, 3) + addString;
							i = 3;
						}
						while (i + 4 < orgS.length())
						{
							newS += orgS.substring(i, i + 4) + addString;
							i += 4;
						}
						newS += orgS.substring(i, orgS.length());
						// The caret goes back after the digits that were before it, where the edit
						// ended.
						int digits = s.subSequence(0, start + count).toString().replace(addString, "").length();
						int caret = 0;
						for (int n = 0; n < digits; caret++)
							if (!newS.startsWith(addString, caret))
								n++;
						setText(newS);
						setSelection(caret);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}

			@Override
			public void afterTextChanged(Editable s){}
		});
	}
}
