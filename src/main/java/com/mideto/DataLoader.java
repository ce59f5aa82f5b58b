package com.mideto;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * DataLoader — RxJava 2 bridge between a {@link Device} and the main thread.
 */
public final class DataLoader {

    /** Type of the packet last sent; set before each write. */
    public volatile int packetType;
    /**
     * Filled by the result consumers; read on the main thread.
     */
    public RxConsumer dataA;
    public RxConsumer dataB;

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Device device;

    /** Subscribes to the events of {@code connection}. */
    public DataLoader(Device connection) {
        this.device = connection;
        // Called before any work so a closed connection is logged first.
        device.logIfClosed();
        Flowable connObs =
                Flowable.create(new CallbackAdapter2(connection, 2), BackpressureStrategy.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
        // Index 1 handles results and index 0 errors; both are held in disposables so they can be
        // cleared together.
        disposables.add(connObs.subscribe(new ResultConsumer(this, 1),
                new ResultConsumer(this, 0)));
    }

    /** Writes a command packet to the connection and records its type. */
    public final void sendPacket(int opType, Packet2 p) {
        // Set before the write is queued, so a result arriving later is matched to this type.
        this.packetType = opType;
        this.device.logIfClosed();
        byte[] data = p.data;
        int length = p.length;
        this.device.logIfClosed();
        // The write runs off the main thread; errors go to the same error consumer as reads.
        Completable writeObs = Completable.fromAction(new WriteAction(this.device, data, length))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(writeObs.subscribe(new NoOpAction(), new ResultConsumer(this, 0)));
    }
}
