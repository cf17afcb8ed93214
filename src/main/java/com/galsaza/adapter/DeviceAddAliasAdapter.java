/*
 * Lists alias strings with a radio button each and keeps a single choice in selectList, a map from
 * alias to checked state. Aliases in disableList are greyed out and cannot be chosen. A tap on an
 * enabled button goes through onItemSelect, which rewrites the map, redraws the list and reports
 * to the optional ICheckChangedListener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.utils.FontManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DeviceAddAliasAdapter extends BaseAdapter {
	Vector<String> aliasList = new Vector<String>();
	List<String> disableList = new ArrayList<String>();
	Map<String, Boolean> selectList =new HashMap<String , Boolean>();  
	Context context;
	String selectAlias = "";
	ICheckChangedListener checkChangedListener;

	public DeviceAddAliasAdapter(Context ctx)
    {
    	super();
        this.context=ctx;
    }

	@Override
	public int getCount() {
		return aliasList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		String alias = aliasList.get(pos);
		HolderView hv;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_add_alias_new, null);					
			hv = new HolderView();
			hv.alias = (TextView) convertView.findViewById(R.id.vdevalias);
			hv.check = (RadioButton) convertView.findViewById(R.id.vdevalias_select);	
			convertView.setTag(hv);
			FontManager.changeFonts((ViewGroup) convertView);
		}
		else
		{
			hv = (HolderView) convertView.getTag();
		}
		hv.alias.setText(alias);
		// selectList.get is unboxed here, so every alias in aliasList needs an entry in the map or
		// this throws.
		hv.check.setChecked(selectList.get(alias));
		
		if(hv.check.isChecked()){
			hv.check.setButtonDrawable(R.drawable.icon_check);
		}else{
			hv.check.setButtonDrawable(R.drawable.icon_check_false);
		}
		
		// Colour and enabled state are reset before the disabled scan because a recycled row may
		// come from a disabled alias.
		hv.alias.setTextColor(context.getResources().getColor(R.color.white));
		hv.check.setEnabled(true);
		if(disableList != null){
			for (String disabledAlias : disableList) {
				if (aliasList.get(pos).equals(disabledAlias)) {
					hv.check.setEnabled(false);
					hv.check.setButtonDrawable(R.drawable.icon_check_disabled);
					hv.alias.setTextColor(context.getResources().getColor(R.color.disabled_color));
					break;
				}
			}
		}
		
		hv.check.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				onItemSelect(pos);
			}
		});		
		return convertView;
	}
	class HolderView
	{
		TextView alias;
		RadioButton check;
	}
	
	public List<String> getAliasList() {
		return aliasList;
	}

	public void setAliasList(Vector<String> aliasList) {
		this.aliasList = aliasList;
	}

	public Map<String, Boolean> getSelectList() {
		return selectList;
	}

	public void setSelectList(Map<String, Boolean> selectList) {
		this.selectList = selectList;
	}
	
	public void setDisableList (List<String> disableList)
	{
		this.disableList = disableList;
	}
	
	public void onItemSelect (int itemIndex)
	{
		// A disabled alias changes nothing: the listener's disableCheck is told and the method
		// returns before the map is touched.
		if(disableList != null){
			for (String disabledAlias : disableList) {
				if (aliasList.get(itemIndex).equals(disabledAlias)) {
					if (null != checkChangedListener) {
						checkChangedListener.disableCheck(itemIndex, disabledAlias);
					}
					
					return;
				}
			}
		}
		
		// Clears by index up to the map's size, so the map must not hold more entries than
		// aliasList has. For example, with three aliases and three entries, all three are cleared
		// before the chosen one is set true.
		for(int i=0; i < selectList.size();i++)
		{
			selectList.put(aliasList.get(i), false);
		}		
		selectAlias = aliasList.get(itemIndex);
		selectList.put(aliasList.get(itemIndex), true);				
		// Redraws every row so the radio drawables follow the map, which is what unchecks the
		// previously selected button.
		notifyDataSetChanged();
		
		if (null != checkChangedListener) {
			checkChangedListener.onCheck(itemIndex, aliasList.get(itemIndex));
		}
		
	}
	
	public interface ICheckChangedListener {
		void disableCheck(int index, String disabledAlias);
		void onCheck(int index, String selectedAlias);
	}
	
	public void setCheckChangedListener(ICheckChangedListener l) {
		checkChangedListener = l;
	}
}
