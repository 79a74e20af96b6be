package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;

import java.util.ArrayList;

import stock.symbols.AppConfig;

/**
 * The four lists are parallel: one index is one row in all of them, so they must keep the same
 * length. getCount uses checkedFlags. The caller's lists are changed in place.
 */
public class DragEditListAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	private ArrayList<Integer> checkedFlags;
	private ArrayList<String> stockCodes;
	private ArrayList<String> stockNames;
	private ArrayList<String> stockNumbers;
	private int mode;

	public void moveItem(int srcPosition,int targetPosition)
	{
		String num=this.stockNumbers.get(srcPosition);
		String name=this.stockNames.get(srcPosition);
		String code=this.stockCodes.get(srcPosition);
		int id=this.checkedFlags.get(srcPosition).intValue();
		//remove the source item
		this.stockNumbers.remove(srcPosition);
		this.stockNames.remove(srcPosition);
		this.checkedFlags.remove(srcPosition);
		this.stockCodes.remove(srcPosition);

		//add the target item
		this.stockNumbers.add(targetPosition,num);
		this.stockNames.add(targetPosition,name);
		this.checkedFlags.add(targetPosition,id);
		this.stockCodes.add(targetPosition,code);
		notifyDataSetChanged();
	}

	public DragEditListAdapter(Context paramContext, ArrayList<String> paramArrayList1, ArrayList<String> paramArrayList2, ArrayList<Integer> paramArrayList3, ArrayList<String> paramArrayList4, int paramInt)
	{
		this.stockNumbers = paramArrayList1;
		this.stockNames = paramArrayList2;
		this.checkedFlags = paramArrayList3;
		this.stockCodes = paramArrayList4;
		this.mode = paramInt;
		this.inflater = LayoutInflater.from(paramContext);
	}

	public int getCount()
	{
		return this.checkedFlags.size();
	}

	public Object getItem(int paramInt)
	{
		return null;
	}

	public long getItemId(int paramInt)
	{
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		final int flag = paramInt;
		// Always inflates a new row and ignores paramView.
		View view = this.inflater.inflate(R.layout.drag_list_item_edit_activity, null);
		TextView viewTextView1=view.findViewById(R.id.tvNumber);
		TextView viewTextView2=view.findViewById(R.id.tvStockNumber);
		TextView viewTextView3=view.findViewById(R.id.tvStockName);
		final CheckBox viewCheckBox = view.findViewById(R.id.chkStock);
		ImageView viewImageView = view.findViewById(R.id.ivStockDragIcon);
		LinearLayout viewLinearLayout = view.findViewById(R.id.linearLayoutMain);
		int color1=-4377692;
		int color2;
		if (this.mode == AppConfig.lightThemeMode)
		{
			//a light theme
			color2=-16777216;
		}
		else
		{
			//a dark theme
			color2=-1;
		}
		//set the color for stock code
		viewTextView2.setTextColor(color1);
		//set the color for stock name
		viewTextView3.setTextColor(color2);
		//set the color for stock number
		viewTextView1.setTextColor(color2);

		//alternate backgrounds for even and odd rows
		int background_even=-328966;
		int background_odd=-1;
		if (this.mode != AppConfig.lightThemeMode)
		{
			//a dark theme
			background_even=-16777216;
			background_odd=-268435456;
		}
		// Backgrounds alternate by position: light uses 0xFFFAFAFA and white, dark uses opaque
		// black and 0xF0000000.
		if (paramInt % 2 == 0)
			viewLinearLayout.setBackgroundColor(background_even);
		else
			viewLinearLayout.setBackgroundColor(background_odd);

		// Row numbers shown on screen start at 1.
		viewTextView1.setText(String.valueOf(paramInt + 1));
		// Only a flag of 1 shows as checked; any other value shows as unchecked.
		if (((Integer)this.checkedFlags.get(paramInt)) .intValue()==1)
			viewCheckBox.setChecked(true);
		else
			viewCheckBox.setChecked(false);

		viewCheckBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (viewCheckBox.isChecked())
				{
					// Writes back through the position captured when the row was bound.
					DragEditListAdapter.this.checkedFlags.set(flag, Integer.valueOf(1));
					return;
				}
				DragEditListAdapter.this.checkedFlags.set(flag, Integer.valueOf(0));
			}
		});
		viewTextView2.setText((CharSequence)this.stockNumbers.get(paramInt));
		viewTextView3.setText((CharSequence)this.stockNames.get(paramInt));
		viewImageView.setImageResource(R.drawable.edit_stock_list_icon);
		return view;
	}
}
