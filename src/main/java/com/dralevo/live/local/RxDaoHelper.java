/*
 * Wraps xUtils DbUtils reads and writes in RxJava Observables whose work runs on subscription.
 * Each method builds a Selector with equality conditions joined by AND and looks rows up through
 * DbHelper's shared DbUtils. It then emits one value followed by completion. Writes and the list
 * and first queries hold the RxDaoHelper class lock. Every method but queryFirst moves its work to
 * the I/O scheduler from ServiceProvider's HTTP helper. Exceptions from the database calls reach
 * subscribers through onError, as Observable.create routes them there.
 */
package com.dralevo.live.local;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.dralevo.live.bean.BaseDaoBean;
import com.dralevo.live.data.DbHelper;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.ServiceProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RxDaoHelper {
    private static RxDaoHelper instance;

    private RxDaoHelper() {

    }

    public static RxDaoHelper getInstance() {
        if (instance == null) {
            synchronized (RxDaoHelper.class) {
                if (instance == null) {
                    instance = new RxDaoHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Skips the emission once the subscriber has disposed; emitComplete follows the same rule.
     */
    private <T> void emitNext(ObservableEmitter<? super T> e, T t) {
        if (!e.isDisposed()) {
            e.onNext(t);
        }
    }

    private <T> void emitComplete(ObservableEmitter<? super T> e) {
        if (!e.isDisposed()) {
            e.onComplete();
        }
    }

    /**
     * Looks the row up by bean.id, so the caller sets id first. It then inserts when absent, or
     * calls saveOrUpdate otherwise; the numbered log lines show how far a call got.
     */
    public <T extends BaseDaoBean> Observable<Boolean> saveBean(final Class<T> clazz, final T bean) {
        return Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            LogUtil.log("RxBaseDao", "RxBaseDao call: 1");
            Selector s = Selector.from(clazz);
            s.where(WhereBuilder.b("id", "=", bean.id));
            DbUtils db = DbHelper.getDbUtils();
            LogUtil.log("RxBaseDao", "RxBaseDao call: 2");
            // findFirst gives null when no row has this id, which selects the plain save branch.
            T result = (T) db.findFirst(s);
            if (result == null) {
                LogUtil.log("RxBaseDao", "RxBaseDao call: 3");
                synchronized (RxDaoHelper.class) {
                    db.save(bean);
                }
                LogUtil.log("RxBaseDao", "RxBaseDao call: 4");
            } else {
                LogUtil.log("RxBaseDao", "RxBaseDao call: 5");
                synchronized (RxDaoHelper.class) {
                    db.saveOrUpdate(bean);
                }
                LogUtil.log("RxBaseDao", "RxBaseDao call: 6");
            }
            LogUtil.log("RxBaseDao", "RxBaseDao call: 7");
            emitNext(e, true);

            emitComplete(e);
        }).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler());
    }

    /**
     * Deletes the first row matching all conditions (if any) and saves the given bean.
     */
    public <T> Observable<Boolean> replaceWhere(final Class<T> clazz, final T bean, final Map<String, String> conditions) {
        // Only the writes hold the class lock: the delete and save run back to back under it, so
        // other locked helper calls cannot fall between them.
        return Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            Selector s = Selector.from(clazz);
            WhereBuilder b = WhereBuilder.b();
            // Each map entry adds key = value joined by AND; {course_id: c1, message_imid: m2}
            // matches course_id = c1 AND message_imid = m2.
            for (Map.Entry<String, String> condition : conditions.entrySet()) {
                b.and(condition.getKey(), "=", condition.getValue());
            }
            s.where(b);
            DbUtils db = DbHelper.getDbUtils();
            T result = (T) db.findFirst(s);
            if (result == null) {
                synchronized (RxDaoHelper.class) {
                    db.save(bean);
                }
            } else {
                synchronized (RxDaoHelper.class) {
                    // Removing the found row before saving keeps one row per condition set instead
                    // of adding another.
                    db.delete(result);
                    db.save(bean);
                }
            }
            emitNext(e, true);

            emitComplete(e);
        }).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler());
    }

    public <T extends BaseDaoBean> Observable<List<T>> queryList(final Class<T> clazz, final Map<String, String> conditions) {
        return Observable.create((ObservableOnSubscribe<List<T>>) e -> {
            Selector s = Selector.from(clazz);
            WhereBuilder b = WhereBuilder.b();
            for (Map.Entry<String, String> condition : conditions.entrySet()) {
                b.and(condition.getKey(), "=", condition.getValue());
            }
            s.where(b);
            // The true flag orders by the longtime column descending, so the entity class must
            // have a longtime column.
            s.orderBy("longtime", true);
            DbUtils db = DbHelper.getDbUtils();
            List<T> results;
            synchronized (RxDaoHelper.class) {
                results = db.findAll(s);
                // A null from findAll becomes an empty list, so subscribers never receive null.
                if (results == null) {
                    results = new ArrayList<>();
                }
                emitNext(e, results);
            }
            emitComplete(e);
        }).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler());
    }

    /**
     * Emits the first matching row, or a fresh instance of the class when none matches.
     */
    public <T> Observable<T> queryFirst(final Class<T> clazz, final Map<String, String> conditions) {
        // No subscribeOn is applied here, so the query runs on the subscribing thread unless the
        // caller sets a scheduler.
        return Observable.create((ObservableOnSubscribe<T>) e -> {
            Selector s = Selector.from(clazz);
            WhereBuilder b = WhereBuilder.b();
            for (Map.Entry<String, String> condition : conditions.entrySet()) {
                b.and(condition.getKey(), "=", condition.getValue());
            }
            s.where(b);
            s.orderBy("longtime", true);
            DbUtils db = DbHelper.getDbUtils();
            T result;
            synchronized (RxDaoHelper.class) {
                result = (T) db.findFirst(s);
                if (result == null) {
                    // With no match, newInstance builds a default object, which needs an
                    // accessible no-argument constructor; this also avoids emitting null, which
                    // RxJava 2 rejects.
                    result = clazz.newInstance();
                }
                emitNext(e, result);
            }
            emitComplete(e);
        });
    }
}
