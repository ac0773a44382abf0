/*
 * Holds the ordered slide list behind the adapter and the activity, and builds new slides from
 * local file paths or remote URLs. Each new slide takes the next number from a counter that starts
 * at 10000 as its sort_id, which the adapter uses as its stable id. getPpts returns the live list,
 * so changes callers make to its items show here too.
 */
package com.dralevo.live.ui.ppt_manager;

import com.dralevo.live.entity.CourseInfoEntity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class PPTListStore extends BasePPTList {

    private int nextSortId = 10000;
    /**
     * Index and item of the last removeAt call; moveItem and swapItems set the index back to -1.
     */
    private int removedIndex = -1;
    private CourseInfoEntity.CoursePPT removedPpt;

    private List<CourseInfoEntity.CoursePPT> ppts = new LinkedList<>();

    /**
     * Appends one slide per path in input order with only image_path set; addImageUrls does the
     * same with image_url.
     */
    void addImagePaths(List<String> newPaths) {
        for (int i = 0; i < newPaths.size(); i++) {
            String path = newPaths.get(i);
            CourseInfoEntity.CoursePPT ppt = new CourseInfoEntity.CoursePPT();
            ppt.sort_id = nextSortId++;
            ppt.image_path = path;
            ppts.add(ppt);
        }
    }

    void addImageUrls(List<String> newPaths) {
        for (int i = 0; i < newPaths.size(); i++) {
            String path = newPaths.get(i);
            CourseInfoEntity.CoursePPT ppt = new CourseInfoEntity.CoursePPT();
            ppt.sort_id = nextSortId++;
            ppt.image_url = path;
            ppts.add(ppt);
        }
    }

    public List<CourseInfoEntity.CoursePPT> getPpts() {
        return ppts;
    }

    public int getCount() {
        return ppts.size();
    }

    /**
     * Bounds are checked here so a bad index fails with the index in the message.
     */
    public CourseInfoEntity.CoursePPT getPpt(int index) {
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return ppts.get(index);
    }

    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // Remove-then-insert shifts the items in between: [A, B, C] moved from 0 to 2 becomes [B,
        // C, A].
        final CourseInfoEntity.CoursePPT item = ppts.remove(fromPosition);

        ppts.add(toPosition, item);
        removedIndex = -1; // reset
    }

    public void swapItems(int position1, int position2) {
        if (position1 == position2) {
            return;
        }

        Collections.swap(ppts, position2, position1);
        removedIndex = -1; // reset
    }

    public void removeAt(int position) {
        // An index at or past the end is ignored; a negative one reaches LinkedList.remove, which
        // throws.
        if (position >= ppts.size()) {
            return;
        }

        removedPpt = ppts.remove(position);
        removedIndex = position;
    }
}
