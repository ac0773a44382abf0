/*
 * An EditText that shows a delete icon at its right end whenever it holds text, and clears itself
 * when that end is tapped. A TextWatcher refreshes the icon after every edit. onTouchEvent tests
 * each ACTION_UP against the rightmost 65 px of the view's visible on-screen rectangle. Clearing
 * the field through that tap notifies the optional DeleteListener.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dralevo.live.R;

public class EditTextWithDel extends android.support.v7.widget.AppCompatEditText {

private Context context;
private  Drawable deleteIcon;
private DeleteListener deleteListener;

public EditTextWithDel(Context context) {
        super(context);
        this.context=context;
        init();
        }

public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
        }
public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
        }

private void init(){
        deleteIcon=context.getResources().getDrawable(R.mipmap.icon_delete_round);

        addTextChangedListener(new TextWatcher() {
@Override
public void onTextChanged(CharSequence s,int start,int before,int count){

        }
@Override
public void beforeTextChanged(CharSequence s,int start,int count,int after){
        }
@Override
public void afterTextChanged(Editable s){
        updateDeleteIcon();
        }
        });
        // Text set by the superclass constructor, such as from XML, arrives before the watcher
        // exists. This direct call makes the icon match that initial text.
        updateDeleteIcon();
        }

private void updateDeleteIcon(){
        // An empty field removes every compound drawable, including any left, top or bottom ones
        // set in XML.
        if(length()<1){
        setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }else{
        setCompoundDrawablesWithIntrinsicBounds(null,null,deleteIcon,null);
        }
        }

@Override
public boolean onTouchEvent(MotionEvent motionEvent){
        if(deleteIcon!=null&&motionEvent.getAction()==MotionEvent.ACTION_UP){
        int x=(int)motionEvent.getRawX();
        int y=(int)motionEvent.getRawY();
        Rect bitmapRect=new Rect();
        getGlobalVisibleRect(bitmapRect);

        // The hit strip is a fixed 65 px at the right of the visible rectangle, whatever the
        // icon's size or screen density.
        bitmapRect.left=bitmapRect.right-65;

        if(bitmapRect.contains(x,y)){
        // The test ignores whether the icon is showing, so tapping that strip in an empty field
        // still fires onDelete. Clearing the text hides the icon through the watcher.
        this.setText("");
        notifyDelete();
        }
        }
        // The superclass still receives the event, so the same tap also does the usual focus and
        // cursor handling.
        return super.onTouchEvent(motionEvent);
        }


public void setDeleteListener(DeleteListener listener){
        deleteListener=listener;
        }

public void notifyDelete(){
        if(deleteListener!=null){
        deleteListener.onDelete();
        }
        }

        public interface DeleteListener{
public void onDelete();
        }

@Override
protected void finalize() throws Throwable{
        super.finalize();
        }
        }
