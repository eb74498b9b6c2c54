/*
 * Process-wide singleton that calls one callback at about 60 ticks per second times speed. resume
 * creates the CountDownTimer on first use. pause only sets a flag that makes ticks skip the
 * callback, so the timer keeps running; reset cancels it and clears the callback and speed.
 */
package prilaren.com.pack.core;

import android.os.CountDownTimer;

public class LoopTimer{
    private static final LoopTimer INSTANCE =new LoopTimer();
    private float speed=1f;
    private CountDownTimer timer=null;
    private TickCallback callback=null;
    private boolean paused=true;
    public static LoopTimer getInstance(){
        return INSTANCE;
    }
    private LoopTimer(){}

    public interface TickCallback {
        void call();
    }
    //必须调用，设置timer的回调
    public void setCallback(TickCallback callback){this.callback=callback;}
    public void startTimer(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        // At speed 1 the interval is 1000/60 = 16.67, truncated to 16 ms; when the timer finishes,
        // the same timer restarts and keeps looping.
        timer=new CountDownTimer(Integer.MAX_VALUE,(long) (1000f/(speed*60f))) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(paused)  return;
                if(callback!=null)  callback.call();
            }

            @Override
            public void onFinish() {
                //必须调用
                start();
            }
        }.start();
    }
    public void start(TickCallback callback) {
        setCallback(callback);
        resume();
    }
    public void reset() {
        pause();
        if(timer!=null){
            timer.cancel();
        }
        timer=null;
        callback=null;
        speed=1f;
    }

    public void resume() {
        if(paused){
            if(timer==null){
                startTimer();
            }
            paused=false;
        }
    }

    public void pause() {
        paused=true;
    }
}
