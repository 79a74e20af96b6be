/*
 * Backs an editable, reorderable stock list with four parallel lists indexed by row: number, name,
 * code and a 1/0 checked flag. moveItem relocates one entry in all four lists and refreshes the
 * view. getView builds each row from the same index, coloured by the light or dark mode, and
 * writes checkbox clicks back into the flag list. The constructor keeps the caller's list objects,
 * so moves and ticks show up in the caller's lists, and all four must stay the same length because
 * the row count comes from the flag list alone.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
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

public class DragEditListAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	private ArrayList<Integer> checkedFlags;
	private ArrayList<String> stockCodes;
	private ArrayList<String> stockNames;
	private ArrayList<String> stockNumbers;
	private int mode;

	/**
	 * The entry is removed from every list before it is inserted, so targetPosition is an index
	 * into the shortened list. For example, with rows A,B,C,D, moveItem(0,2) gives B,C,A,D.
	 * srcPosition must be a valid index, and targetPosition must lie between 0 and the size after
	 * removal.
	 */
	public void moveItem(int srcPosition,int targetPosition)
	{
		String num=this.stockNumbers.get(srcPosition);
		String name=this.stockNames.get(srcPosition);
		String code=this.stockCodes.get(srcPosition);
		// All four values are read before any removal, because removing shifts the later entries
		// down.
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
		// Redraws the rows so that numbering and even/odd backgrounds follow the new order.
		notifyDataSetChanged();
	}

	public DragEditListAdapter(Context context, ArrayList<String> stockNumbers, ArrayList<String> stockNames, ArrayList<Integer> checkedFlags, ArrayList<String> stockCodes, int mode)
	{
		this.stockNumbers = stockNumbers;
		this.stockNames = stockNames;
		this.checkedFlags = checkedFlags;
		this.stockCodes = stockCodes;
		this.mode = mode;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		// The other three lists are indexed with the same positions in getView, so they must be at
		// least this long.
		return this.checkedFlags.size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Always inflates a new row and ignores convertView.
		View view = this.inflater.inflate(R.layout.drag_list_item_edit_activity, null);
		TextView tvNumber=view.findViewById(R.id.tvNumber);
		TextView tvStockNumber=view.findViewById(R.id.tvStockNumber);
		TextView tvStockName=view.findViewById(R.id.tvStockName);
		final CheckBox chkStock = view.findViewById(R.id.chkStock);
		ImageView ivStockDragIcon = view.findViewById(R.id.ivStockDragIcon);
		LinearLayout linearLayoutMain = view.findViewById(R.id.linearLayoutMain);
		// The code text keeps this fixed colour in both themes; only the name and row number
		// switch with the mode.
		int color1=-4377692;
		int color2;
		if (this.mode == AppConfig.lightThemeMode)
		{
			//a light theme
			color2=Color.BLACK;
		}
		else
		{
			//a dark theme
			color2=Color.WHITE;
		}
		//set the color for stock code
		tvStockNumber.setTextColor(color1);
		//set the color for stock name
		tvStockName.setTextColor(color2);
		//set the color for stock number
		tvNumber.setTextColor(color2);

		//alternate backgrounds for even and odd rows
		int background_even=-328966;
		int background_odd=Color.WHITE;
		if (this.mode != AppConfig.lightThemeMode)
		{
			//a dark theme
			background_even=Color.BLACK;
			background_odd=-268435456;
		}
		// Positions count from zero, so the first row takes background_even.
		if (position % 2 == 0)
			linearLayoutMain.setBackgroundColor(background_even);
		else
			linearLayoutMain.setBackgroundColor(background_odd);

		// Numbers are 1-based and come from the current position, so rows renumber after a move.
		tvNumber.setText(String.valueOf(position + 1));
		// Only a flag of 1 ticks the box; any other value shows it unticked.
		if (this.checkedFlags.get(position).intValue()==1)
			chkStock.setChecked(true);
		else
			chkStock.setChecked(false);

		// The listener captures this row's position, so ticking stores 1 and unticking stores 0 at
		// that index, without redrawing the list.
		chkStock.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (chkStock.isChecked())
				{
					DragEditListAdapter.this.checkedFlags.set(position, Integer.valueOf(1));
					return;
				}
				DragEditListAdapter.this.checkedFlags.set(position, Integer.valueOf(0));
			}
		});
		tvStockNumber.setText(this.stockNumbers.get(position));
		tvStockName.setText(this.stockNames.get(position));
		ivStockDragIcon.setImageResource(R.drawable.edit_stock_list_icon);
		return view;
	}
}
