package ir.jalsatia.school.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import ir.jalsatia.school.session.SessionDriver;

import java.util.Calendar;
import java.util.Date;

/**
 * This service resets a check-in of the driver that is left from an earlier day.
 * The session is then checked out, the tracking service is stopped and the local
 * {@link #NOTIFY_SESSION} broadcast tells the screen to bind the session again.
 */
public class ResetStateService extends Service {

    /**
     * The local broadcast action that DriverMainActivity registers
     */
    private static final String NOTIFY_SESSION = "NOTIFY_SESSION";

    /**
     * Resets the check if needed, then stops the service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        resetCheckIfNeeded();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Only a check-in whose check time is before the start of today is reset. It is left as a
     * check-out leaves the session: checked out now, with no tracking session.
     */
    private void resetCheckIfNeeded() {
        final SessionDriver session = SessionDriver.getInstance(this);
        final SessionDriver.Account account = session.getAccount();

        if (account.getCheckStatus() != SessionDriver.Account.Check.IN || !account.getCheckTime().before(startOfToday()))
            return;

        account.setCheckStatus(SessionDriver.Account.Check.OUT);
        account.setCheckTime(new Date());
        session.update(this, account, null);

        stopService(new Intent(this, JalsatiaTrackerService.class));

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NOTIFY_SESSION));
    }

    private Date startOfToday() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
