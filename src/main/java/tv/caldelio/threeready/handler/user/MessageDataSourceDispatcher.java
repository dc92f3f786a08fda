/*
 * Turns a data-source stream into one that can be pre-empted by integer messages. Callers wrap a
 * data stream with setObservable; sendMsg pushes a message to every wrapped stream subscribed at
 * that moment, because they all share one PublishSubject. Message 0 lets the wrapped data through,
 * and any other value is emitted in its place. On subscription, build also runs the registered
 * checks in checkList in order and contributes at most one starting message, falling back to 0.
 */
package tv.caldelio.threeready.handler.user;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.api.modular.model.MessageModuleDataSource;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;

/**
 * Dispatcher for message data source.
 */
public class MessageDataSourceDispatcher {
    /**
     * Ordered checks read by addNext starting at index 0; the list is replaced by a new empty one
     * on every message build emits.
     */
    private List<MessageDataSourceItem> checkList = new ArrayList<>();
    /**
     * Shared fallback that emits message 0, which makes setObservable pass the data source
     * through.
     */
    private final Observable EMPTY_MESSAGE_RESPONSE = Observable.just(new MessageModuleDataSource(0));
    private PublishSubject<MessageModuleDataSource> subject = PublishSubject.create();

    public void sendMsg(int msg){
        // A PublishSubject keeps nothing, so a message sent while no wrapped stream is subscribed
        // is lost.
        subject.onNext(new MessageModuleDataSource(msg));
    }

    private MessageDataSourceDispatcher is(Observable<Boolean> observable, int msg) {
        checkList.add(new MessageDataSourceItem(observable, msg));
        return this;
    }

    /**
     * Message 0 means "no message": it switches to the given data source, and any non-zero message
     * is emitted in place of data. switchMap disposes earlier data subscriptions when a later
     * message arrives.
     */
    public Observable<ModuleDataSource> setObservable(Observable<ModuleDataSource> dataSource) {
        return build().switchMap(message ->{
            if (message.getMessage() == 0) {
                return dataSource;
            }
            return Observable.just(message);

        });
    }

    private Observable<MessageModuleDataSource> build() {
        // The merged checks supply the first message on subscription, while the subject supplies
        // later messages from sendMsg.
        return subject.mergeWith(addNext(0))
                .doOnNext(m -> checkList = new ArrayList<>());
    }

    /**
     * Walks checkList from position onward: the first item whose observable emits true and whose
     * message is non-zero yields that message. A false value or a zero message moves on to
     * position + 1. With an empty list, or past the end, it returns message 0.
     */
    private Observable<MessageModuleDataSource> addNext(int position) {
        try {
            if (checkList.size() > position) {
                MessageDataSourceItem item = checkList.get(position);

                return item.getObservable().flatMap(is -> {
                    if (is && item.getMessage() != 0) {
                        return Observable.just(new MessageModuleDataSource(item.getMessage()));
                    } else {
                        return addNext(position + 1);
                    }
                });
            }
        } catch (Exception ignored) {
        }

        return EMPTY_MESSAGE_RESPONSE;
    }


}
