/*
 * Shows a pick-one list of definitions in a dialog placed near a screen point. setData copies
 * names, ids and the selected id into lists that DefinitionAdapter and DefinitionItemClickListener
 * read directly. showAt sizes and positions the window from the current data and then shows it, so
 * setData needs to come first. A tap only calls the registered DefinitionListener; nothing here
 * closes the dialog on a tap.
 */
package com.solraren.phone;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class DefinitionSelector {
    DefinitionListener listener = null;
    Context context = null;
    
    private Dialog dialog = null;
    private ListView listView = null;
    /**
     * Parallel to definitionIds: entry i is the label for id i.
     */
    List<String> definitions = new ArrayList<String>();
    List<Integer> definitionIds = new ArrayList<Integer>();
    private DefinitionAdapter adapter = null;
    /**
     * Starts at -1; the adapter highlights the row whose id equals this value.
     */
    int selectedId = -1;
    
    public DefinitionSelector(Context formContext) {
        context = formContext;
        
        dialog = new Dialog(formContext, R.style.dialog_zoom_in);
        dialog.setContentView(R.layout.media_dialog_definition_selector);
        
        listView = (ListView) dialog.findViewById(R.id.mediaDefinitionList);
        
        adapter = new DefinitionAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DefinitionItemClickListener(this));
        
        dialog.setCanceledOnTouchOutside(true);
    }
    
    public void dismiss() {
        dialog.dismiss();
    }
    
    public void updatePosition(int x, int y) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        
        // set height
        LayoutParams params = (LayoutParams) listView.getLayoutParams();
        // Each row gets 54 dp, so 3 definitions make the list 162 dp tall.
        params.height = MediaViewUtils.dpToPx(context, definitions.size() * 54);
        listView.setLayoutParams(params);
        
        
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Subtracting half the screen size turns the absolute point into an offset from the screen
        // center. For example, x=900 on a 1080 px wide screen gives 360 px plus 20 dp.
        lp.x = x - dm.widthPixels/2 + MediaViewUtils.dpToPx(context, 20.0f); // 新位置X坐标
        // The window is also raised by half the list height plus 22 dp, so the list sits above the
        // point.
        lp.y = y - dm.heightPixels/2 - params.height/2 - MediaViewUtils.dpToPx(context, 22.0f); // 新位置Y坐标
        dialogWindow.setAttributes(lp);
    }
    
    public void setListener(DefinitionListener onlistener) {
        listener = onlistener;
    }
    
    public void setData(List<String> ldefinitions, List<Integer> ldefinitionIds, int lselectedId) {
        selectedId = lselectedId;
        
        // The caller's lists are copied into the selector's own lists, so later changes to the
        // caller's lists do not reach the adapter.
        definitions.clear();
        definitionIds.clear();
        
        definitions.addAll(ldefinitions);
        definitionIds.addAll(ldefinitionIds);
        
        adapter.notifyDataSetInvalidated();
    }
    
    public void showAt(int x, int y) {
        updatePosition(x, y);
        dialog.show();
    }
    
    public boolean isShowing() {
        return dialog.isShowing();
    }
}
