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
				// instead of reformatting it.
				if (isRun)
					isRun = false;
				else
				{
					isRun = true;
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
						setText(newS);
						// setText moves the caret, so it is put back at the end.
						setSelection(getText().length());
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
