package com.mideto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.mideto.hscope.App;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.AutomotiveMathChannelView;

public final class ThemeUpdateTask implements Runnable {
    public final Object target;
    public final int argument;
    public final int kind;

    public ThemeUpdateTask(int argument, int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run()
    {
        switch (kind) {
            default:
            {
                if (((ScopeBoard) target).listener.isConnected()) {
                    RegisterWriter ch = ((ScopeBoard) target).registerWriter;
                    ch.writeRegister(CommandTable.commandG, 1);
                    CommandSender snd = ch.writer;
                    snd.write(CommandTable.commandA.addrA, CommandTable.commandA.addrB, 1, null);
                }

                ScopeBoard.applyRange(((ScopeBoard)target), argument);

                if (((ScopeBoard) target).listener.isConnected())
                    ((ScopeBoard)target).taskQueue.schedule(((ScopeBoard) target).pollTask);
            }
            break;
            case 1:
                int channel = ((StandardEngine) target).getRanges()[argument].weight;
                if (((StandardEngine) target).listener.sendCommand(226, channel)) {
                    StandardEngine.setBand(((StandardEngine) target), argument);
                    ChannelTable.configureSampling(((StandardEngine) target));
                    if (((StandardEngine) target).listener.isConnected()) {
                        ((StandardEngine) target).pendingUpdate = true;
                    }
                }
                ((StandardEngine) target).listener.setSize(200);
            break;
            case 2:
                int idx = argument;
                if (idx < 0) { idx = 0; }
                if (idx >= ((ProbeEngine) target).getRanges().length) { idx = ((ProbeEngine) target).getRanges().length - 1; }

                channel = ((ProbeEngine) target).getRanges()[idx].weight;

                ((ProbeEngine) target).protocol.sendCommand('\u0002', channel, 0, null);

                ProbeEngine.setBand(((ProbeEngine) target), idx);

                if (((ProbeEngine)target).getRanges()[idx].step != 0)
                    ((ProbeEngine) target).blockSize = ((ProbeEngine)target).getRanges()[idx].step;

                if (((ProbeEngine)target).getRanges()[idx].flag == 1) {
                    if (!TriggerController.isState(0))
                        ((ProbeEngine) target).setFilter(0);
                }

                /* Apply some automatic settings  */
                if (((ProbeEngine) target).getRanges()[idx].frequency > 100000d) {
                    ((ProbeEngine) target).setParameter(9.0, 1);
                } else if (((ProbeEngine) target).getRanges()[idx].frequency == 100000d) {
                    ((ProbeEngine) target).setParameter(10.0, 1);
                } else if (((ProbeEngine) target).getRanges()[idx].frequency > 25000d) {
                    ((ProbeEngine) target).setParameter(11.0, 1);
                } else {
                    ((ProbeEngine) target).setParameter(12.0, 1);
                }

                if (((ProbeEngine) target).registers.hwGen == 3) {
                    if (((ProbeEngine) target).getRanges()[idx].frequency > 150000d) {
                        ((ProbeEngine) target).setParameter(9.0, 1);
                    } else if (((ProbeEngine) target).getRanges()[idx].frequency == 150000d) {
                        ((ProbeEngine) target).setParameter(11.0, 1);
                    } else if (((ProbeEngine) target).getRanges()[idx].frequency > 50000d) {
                        ((ProbeEngine) target).setParameter(11.0, 1);
                    } else {
                        ((ProbeEngine) target).setParameter(12.0, 1);
                    }
                }

                if (((ProbeEngine) target).listener.isConnected()) {
                    ((ProbeEngine) target).taskQueue.schedule(((ProbeEngine)target).updateTask);
                }
            break;
            case 3:
                channel = ((HighResEngine) target).getRanges()[argument].weight;

                if (((HighResEngine) target).listener.sendCommand(226, channel)) {
                    HighResEngine.setBand(((HighResEngine)target), argument);
                    ChannelTable.configureSampling(((HighResEngine) target));
                    ((HighResEngine) target).offset -= ((HighResEngine) target).bandWidth / 2;
                    if (((HighResEngine) target).listener.isConnected()) {
                        ((HighResEngine) target).pendingUpdate = true;
                    }
                } else {
                    ((HighResEngine) target).listener.setSize(200);
                }
            break;
            case 4:
                channel = ((ScopeRenderer) target).getRanges()[argument].weight;

                if (((ScopeRenderer) target).listener.sendCommand(226, channel)) {
                    ScopeRenderer.setRangeDirect(((ScopeRenderer)target), argument);
                    ChannelTable.configureSampling(((ScopeRenderer) target));
                    if (((ScopeRenderer) target).listener.isConnected()) {
                        ((ScopeRenderer) target).pendingUpdate = true;
                    }
                } else {
                    ((ScopeRenderer)target).listener.setSize(200);
                }
            break;
            case 5:
                SensorController.applyScale(((SensorController)target), argument);
                ((SensorController)target).applyFilter();
            break;
            case 6:
                channel = ((ScopeSampler) target).getRanges()[argument].weight;

                if (((ScopeSampler) target).listener.sendCommand(226, channel)) {
                    ScopeSampler.setRangeDirect(((ScopeSampler)target), argument);
                    ChannelTable.configureSampling(((ScopeSampler) target));
                    if (((ScopeSampler) target).listener.isConnected()) {
                        ((ScopeSampler) target).pendingUpdate = true;
                    }
                } else {
                    ((ScopeSampler)target).listener.setSize(200);
                }
            break;
            case 0:
                if (!App.isShutdown()) {
                    int width = ((AutomotiveMathChannelView) target).getWidth();
                    while (true) {
                        if (width >= 1) {
                            float[] hsv = new float[3];
                            Color.colorToHSV(argument, hsv);
                            Bitmap b = Bitmap.createBitmap(width, ((AutomotiveMathChannelView) target).getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(b);
                            int id = R.drawable.auto_math_channel;
                            if (Config.getInstance().whiteBackground)
                                id = R.drawable.auto_math_channel_white;
                            Drawable drawable = ((AutomotiveMathChannelView) target).getResources().getDrawable(id);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);
                            if (Config.isBlindMode())
                                b = MathUtils.toGrayscale(b);
                            else
                                b = MathUtils.shiftBitmap(b, hsv[0]);
                            new Handler(Looper.getMainLooper()).post(new DispatchTask(this, 0, b));
                            break;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) {
                            ignored.printStackTrace();
                        }

                        if (!App.isShutdown()) {
                            width = ((AutomotiveMathChannelView) target).getWidth();
                        } else break;
                    }
                }
            break;
        }
    }
}
