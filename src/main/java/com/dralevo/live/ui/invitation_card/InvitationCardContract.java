/*
 * Callbacks through which InvitationCardPresenter hands a loaded course card, or an empty state,
 * to the invitation card screen.
 */
package com.dralevo.live.ui.invitation_card;

import com.dralevo.live.entity.CourseCardEntity;

interface InvitationCardContract {
    interface View2 {
        void showCourseCard(CourseCardEntity course);

        void showEmptyView();
    }
}
