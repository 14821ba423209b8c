/*
 * Base class for the table wrappers: it holds the context and the one shared open helper, and
 * pairs each table with a content URI. A notifyX method announces a change on that URI through the
 * content resolver. The matching setNotifyX registers a cursor on the same URI, so a cursor set up
 * by setNotifyX is told whenever notifyX later runs.
 */
package ir.jalsatia.school.database;

import android.content.Context;
import android.database.Cursor;

import ir.jalsatia.school.database.helper.SQLSimpleOpenHelper;
import ir.jalsatia.school.providers.MessageContentProvider;
import ir.jalsatia.school.providers.SchoolContentProvider;
import ir.jalsatia.school.providers.StudentContentProvider;

public abstract class Database {
    /**
     * Each string goes through its provider's get...Uri helper before use, and listeners subscribe
     * to the result of that helper.
     */
    public static final String SCHOOL_URI = "content://jalsatia-school/schools";
    public static final String STUDENT_URI = "content://jalsatia-school/students";
    public static final String MESSAGE_URI = "content://jalsatia-school/messages";

    protected final Context context;
    protected SQLSimpleOpenHelper databaseHelper;

    public Database(Context context, SQLSimpleOpenHelper databaseHelper) {
        this.context = context;
        this.databaseHelper = databaseHelper;
    }

    public void notifySchoolListeners() {
        context.getContentResolver().notifyChange(SchoolContentProvider.getSchoolUri(SCHOOL_URI), null);
    }

    protected void setNotifySchoolListeners(Cursor cursor) {
        cursor.setNotificationUri(context.getContentResolver(), SchoolContentProvider.getSchoolUri(SCHOOL_URI));
    }

    public void notifyStudentListeners() {
        context.getContentResolver().notifyChange(StudentContentProvider.getStudentUri(STUDENT_URI), null);
    }

    protected void setNotifyStudentListeners(Cursor cursor) {
        cursor.setNotificationUri(context.getContentResolver(), StudentContentProvider.getStudentUri(STUDENT_URI));
    }

    /**
     * Children use the student URI here, so a change to either table notifies cursors of both, and
     * setNotifyChildrenListeners matches it.
     */
    public void notifyChildrenListeners() {
        context.getContentResolver().notifyChange(StudentContentProvider.getStudentUri(STUDENT_URI), null);
    }

    protected void setNotifyChildrenListeners(Cursor cursor) {
        cursor.setNotificationUri(context.getContentResolver(), StudentContentProvider.getStudentUri(STUDENT_URI));
    }

    public void notifyMessageListeners() {
        context.getContentResolver().notifyChange(MessageContentProvider.getMessageUri(MESSAGE_URI), null);
    }

    protected void setNotifyMessageListeners(Cursor cursor) {
        cursor.setNotificationUri(context.getContentResolver(), MessageContentProvider.getMessageUri(MESSAGE_URI));
    }
}
