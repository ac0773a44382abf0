/*
 * Stores per-course audio progress locally through RxDaoHelper. It keeps the last-played message
 * position keyed by course, and a read state for each course and message pair. Each method builds
 * an equality condition map, and the two save methods also fill a bean. Each then returns the
 * helper's Observable without subscribing, so the database is only touched once a caller
 * subscribes.
 */
package com.dralevo.live.local;

import com.dralevo.live.bean.AudioPositionBean;
import com.dralevo.live.bean.AudioReadStateEntity;
import com.dralevo.live.data.AudioService;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioStateRepo implements AudioService {

    private static AudioStateRepo instance;

    private AudioStateRepo() {

    }

    /**
     * Creates the instance lazily on the first call. The second null check inside the lock stops
     * two threads that both passed the outer check from each building an instance.
     */
    public static AudioStateRepo getInstance() {
        if (instance == null) {
            synchronized (AudioStateRepo.class) {
                if (instance == null) {
                    instance = new AudioStateRepo();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<AudioPositionBean> getAudioPosition(final String course_id) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("course_id", course_id);
        // Emits the stored row for the course, or an empty AudioPositionBean when there is none,
        // so a subscriber always gets a value and must read null fields as no saved position.
        return RxDaoHelper.getInstance().queryFirst(AudioPositionBean.class, conditions);
    }

    @Override
    public Observable<Boolean> saveAudioPosition(final String course_id, final String message_imid) {
        AudioPositionBean audioPositionBean = new AudioPositionBean();
        audioPositionBean.course_id = course_id;
        audioPositionBean.message_imid = message_imid;
        Map<String, String> conditions = new HashMap<>();
        conditions.put("course_id", course_id);
        // Matching only on course_id keeps at most one position row per course: an existing row is
        // deleted and the new bean saved in its place.
        return RxDaoHelper.getInstance().replaceWhere(AudioPositionBean.class, audioPositionBean, conditions);
    }

    @Override
    public Observable<List<AudioReadStateEntity>> getReadStates(final String course_id) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("course_id", course_id);
        // The list arrives ordered by longtime descending, and is an empty list, not null, when
        // nothing matches.
        return RxDaoHelper.getInstance().queryList(AudioReadStateEntity.class, conditions);
    }

    @Override
    public Observable<Boolean> saveReadState(final String course_id, final String message_imid, final int read_state) {
        AudioReadStateEntity audioReadStateEntity = new AudioReadStateEntity();
        audioReadStateEntity.course_id = course_id;
        audioReadStateEntity.message_imid = message_imid;
        audioReadStateEntity.read_state = read_state;
        Map<String, String> conditions = new HashMap<>();
        conditions.put("course_id", course_id);
        // Both keys form the match, so each course and message pair keeps one read-state row;
        // saving course "c1", message "m2" twice leaves a single row holding the latest
        // read_state.
        conditions.put("message_imid", message_imid);
        return RxDaoHelper.getInstance().replaceWhere(AudioReadStateEntity.class, audioReadStateEntity, conditions);
    }
}
