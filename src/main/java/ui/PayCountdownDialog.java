/*
 * Shows a countdown for the newest pending payment order. The constructor starts a background scan
 * of stored PayValue records, and its result, a number of seconds as a string, feeds a
 * CountDownTimer that updates the text each second and dismisses the dialog when it finishes. The
 * payValue field is shared: the scan leaves in it the last record it looked at, and a timeout on
 * the final tick saves that same record. The timeout listener is called by the scan for expired
 * pending orders and by the final tick, so it must be set before either one to be called.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.db.PayValue;

import dao.PayDao;
import executor.ExecutorProvider;
import executor.TaskRunner;
import task.BackgroundTask;
import app.util.PayValueStore;

public class PayCountdownDialog extends Dialog {

    /**
     * Seconds used by restartCountdown; the first countdown instead comes from the stored order's
     * age.
     */
    private static final int EXPIRE_SECONDS = 120;
    private TextView textView;
    private CountDownTimer countdownTimer;
    private OnTimeoutListener listener;
    private PayValue payValue;

    public interface OnTimeoutListener {
        void onTimeout();
    }

    public PayCountdownDialog(Context context) {
        this(context, R.style.ProgressDialog);
    }

    private PayCountdownDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.reloading_item);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        textView = findViewById(R.id.tvPayShow);
        loadRemainingTime();
    }

    private void submitExpiredOrders() {
        ExecutorProvider monitor = new ExecutorProvider();
        monitor.background().execute(new Runnable() {
            @Override
            public void run() {
                if (payValue != null) {
                    PayValueStore.save(payValue);
                }
            }
        });
    }

    private void loadRemainingTime() {
        TaskRunner.run(new BackgroundTask<PayDao, String>(PayValueStore.getDao()) {
            @Override
            public String doInBackground(PayDao dao) {
                PayValueStore.setDao(dao);
                // Walks the list from its last element back to the first, skipping records whose
                // order state is not 0.
                for (int i = PayValueStore.getAll2().size() - 1; i >= 0; i--) {
                    payValue = (PayValue) PayValueStore.getAll2().get(i);
                    if (payValue.getOrderState() != 0) {
                        continue;
                    }
                    int currentSeconds = (int) (System.currentTimeMillis() / 1000);
                    // Creation time is divided by 1000 to compare in seconds; for example, with
                    // pageSize 300 and an order created 100 s ago, the countdown starts at 200.
                    long diffSeconds = currentSeconds - payValue.getCreatTime() / 1000L;

                    if (diffSeconds <= PayValueStore.pageSize) {
                        long currentTime = (int) (System.currentTimeMillis() / 1000);
                        long passedTime = currentTime - payValue.getCreatTime() / 1000L;
                        long remainingTime = PayValueStore.pageSize - passedTime;
                        return String.valueOf(remainingTime);
                    } else {
                        // A pending order older than the window is saved and the listener
                        // notified, then the scan moves on to the next older record.
                        PayValueStore.save(payValue);
                        if (listener != null) {
                            listener.onTimeout();
                        }
                    }
                }
                // Returns "0" when no pending order is within the window; a zero-length timer then
                // goes straight to onFinish and dismisses the dialog.
                return "0";
            }

            @Override
            public void onPostExecute(String remainingTime) {
                startCountdownFrom(remainingTime);
            }
        });
    }

    private void startCountdownFrom(String countdownFromTime) {

        long remainingTime = Long.parseLong(countdownFromTime);
        startCountdown(remainingTime);
    }

    private void startCountdown(long remainingTime) {
        long millisInFuture = remainingTime * 1000L;
        countdownTimer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

                int secondsLeft = (int) (millisUntilFinished / 1000);
                String remainingTime = String.valueOf(secondsLeft);
                // A tick whose remaining time truncates to 0 seconds saves the order in the
                // background and notifies the listener.
                if (remainingTime.equals("0")){
                    submitExpiredOrders();

                    if (listener != null) {
                        listener.onTimeout();
                    }
                }
                showRemaining(remainingTime);
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        countdownTimer.start();
    }

    @Override
    public void dismiss() {
        // Dismissing also cancels the timer, so onTick does not keep updating a closed dialog.
        super.dismiss();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }


    /**
     * Cancels any running timer first, so two timers never write to the same text view, then
     * counts down from 120 seconds.
     */
    public void restartCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }


        startCountdown(EXPIRE_SECONDS);
    }

    public void setOnTimeoutListener(OnTimeoutListener listener) {
        this.listener = listener;
    }


    public void showRemaining(String time) {
        String msg = textView.getContext().getString(R.string.google_pay_order_loading, time);
        textView.setText(msg);
    }
}
