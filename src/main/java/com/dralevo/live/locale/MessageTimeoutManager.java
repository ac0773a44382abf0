/*
 * Keeps one RxJava timer per outgoing chat message, keyed by message_imid in a shared map inside a
 * lazily created singleton. scheduleTimeout starts a 40-second interval. On the first tick it
 * posts an error-type Message carrying that id on the default EventBus, then disposes the timer.
 * cancelTimeout stops a message's timer before it fires, and cancelAll stops every timer and
 * empties the map.
 */
package com.dralevo.live.locale;

import com.talrera.common.xmpp.packet.Message;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.util.ServiceProvider;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息超时管理器
 */

public class MessageTimeoutManager {
    /**
     * Maps message_imid to that message's timer; the tick handler reads it on the main-thread
     * scheduler.
     */
    private Map<String, Disposable> disposables = new HashMap<>();

    private static MessageTimeoutManager instance;

    private MessageTimeoutManager() {
    }

    public static MessageTimeoutManager getInstance() {
        if (instance == null) {
            synchronized (MessageTimeoutManager.class) {
                if (instance == null) {
                    instance = new MessageTimeoutManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启动消息超时定时器
     *
     * @param message 待发送的消息
     */
    public void scheduleTimeout(final CourseMessageEntity.ChatMessage message) {
        // A message whose m_state is 2 gets no timer, and any timer already running for it is left
        // as it is.
        if(message.m_state == 2){
            return;
        }
        // Clears any earlier timer for the same id first, so rescheduling does not leave two
        // timers that would post two errors.
        cancelTimeout(message.message_imid);
        // interval emits first after 40 s and then every 40 s; the work is scheduled on the IO
        // scheduler and the tick is observed on the main scheduler.
        Disposable disposable = Observable.interval(40L, TimeUnit.SECONDS).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler()).observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler()).subscribe(tick -> {
            //消息超时，发送错误状态的EventBus消息
            Message receipt = new Message();
            receipt.setNewsId(message.message_imid);
            receipt.setType(Message.Type.error);
            // The from value "mk" marks this receipt as produced by this timeout, not by a server
            // reply.
            receipt.setFrom("mk");
            EventBus.getDefault().post(receipt);

            //取消定时器
            if(disposables.containsKey(message.message_imid)){
                Disposable disposable1 = disposables.get(message.message_imid);
                if(disposable1 != null && !disposable1.isDisposed()){
                    disposable1.dispose();
                }
            }
        });
        // The entry is stored right after subscribing; the first tick comes 40 s later, so the
        // tick handler finds its own timer in the map.
        disposables.put(message.message_imid, disposable);
    }

    /**
     * 取消消息超时定时器
     *
     * @param msgId 消息唯一id
     */
    public void cancelTimeout(String msgId) {
        if(disposables.containsKey(msgId)){
            Disposable disposable = disposables.get(msgId);
            if(disposable != null && !disposable.isDisposed()){
                disposable.dispose();
            }
            // Removes the entry even when its timer was already disposed by its own tick.
            disposables.remove(msgId);
        }
    }

    /**
     * 取消全部消息超时定时器
     */
    public void cancelAll() {
        for (String id : disposables.keySet()) {
            Disposable disposable = disposables.get(id);
            if(disposable != null && !disposable.isDisposed()){
                disposable.dispose();
            }
        }
        // Each timer is disposed before the map is cleared, so no timer keeps running without an
        // entry in the map.
        disposables.clear();
    }
}
