/*
 * Tests the home-screen widget from placement to removal. The widget's alarm starts
 * RemoteFetchService, which must broadcast DATA_FETCHED and stop itself. WidgetService's list
 * factory then gives one row per food, read as name and date. The helpers run these steps in the
 * order the system would: enable broadcast, widget creation, idle, alarm, service starts, fetch,
 * then factory creation. The tests check that foods added later show only after another fetch,
 * that disabling the widget cancels its alarm, and that making a fridge during a fetch keeps the
 * list.
 */
package com.renvibex.mdb.preserve;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreserveWidgetTest extends AppTest {

    private static List<String> widgetRows(RemoteViewsService.RemoteViewsFactory factory) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Each row's RemoteViews is applied into a fresh parent, so its text views can be read
            // like ordinary views.
            FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
            android.view.View view = row.apply(RuntimeEnvironment.getApplication(), parent);
            // A row reads as name, a space, then date, which is how the expected strings are
            // built.
            rows.add(((TextView) view.findViewById(R.id.subjectNameTextView)).getText() + " "
                    + ((TextView) view.findViewById(R.id.textViewExpirationDate)).getText());
        }
        return rows;
    }

    /** the widget's alarm goes off: the fetch service starts */
    private static ServiceController<RemoteFetchService> startFetch() throws Exception {
        // Sends the pending intent of the first scheduled alarm, as the alarm manager would when
        // the alarm goes off.
        AddActivityTest.alarms(RuntimeEnvironment.getApplication()).get(0).operation.send();
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RemoteFetchService.class.getName(), fetch.getComponent().getClassName());
        // No flags and start id 1; fetch adds a second start with id 2 before the work runs.
        return Robolectric.buildService(RemoteFetchService.class, fetch).create().startCommand(0, 1);
    }

    /** the fetch service runs, also started by an alarm before it ends, publishes, stops itself and is destroyed */
    private static void fetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The second start arrives while the first is still pending, yet the service must still
        // end up stopped by itself once the fetch is done.
        ServiceController<RemoteFetchService> service = startFetch().startCommand(0, 2);
        idle();
        // Only the latest broadcast is checked, so broadcasts sent earlier, such as those from
        // enabling the widget, do not matter.
        assertEquals(PreserveWidget.DATA_FETCHED, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** the home screen places the widget for the signed-in user; the factory of its list */
    private static RemoteViewsService.RemoteViewsFactory placeWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the home screen adds the first widget: enabled, then updated
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, PreserveWidget.class));
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(PreserveWidget.class, R.layout.preserve_widget);
        // Idling lets the enabled and update broadcasts be handled, so the alarm that fetch fires
        // exists.
        idle();
        fetch();

        // The intent carries the widget id that createWidget returned, which tells the factory
        // which widget it serves.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class)
                .onGetViewFactory(new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        factory.onCreate();
        return factory;
    }

    @Test
    public void addedWidgetListsTheFoodsAndFollowsNewOnes() throws Exception {
        signUp();
        addFood("milk", 5);
        addFood("apple", 2);
        RemoteViewsService.RemoteViewsFactory factory = placeWidget();
        // Both foods added before the widget was placed appear after the first fetch.
        assertEquals(asList("apple " + date(2, "MM/dd/yy"), "milk " + date(5, "MM/dd/yy")), widgetRows(factory));

        addFood("bread", 3);
        idle();
        // The host calls onDataSetChanged when the list is marked changed; here it is called
        // directly to re-read the data.
        factory.onDataSetChanged();
        // the stopped service fetches no more; the next alarm does
        assertEquals(2, widgetRows(factory).size());
        // A fresh alarm-driven fetch picks up bread, and its row falls between the other two.
        fetch();
        factory.onDataSetChanged();
        assertEquals(asList("apple " + date(2, "MM/dd/yy"), "bread " + date(3, "MM/dd/yy"), "milk " + date(5, "MM/dd/yy")),
                widgetRows(factory));

        // the home screen removes the last widget: the alarm ends with it
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, PreserveWidget.class));
        idle();
        assertTrue(AddActivityTest.alarms(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void creatingAFridgeWhileTheWidgetIsPlacedListsTheFridgesFoods() throws Exception {
        LoginActivity login = signUp();
        addFood("milk", 5);
        RemoteViewsService.RemoteViewsFactory factory = placeWidget();
        // The group screen is opened from the fridge that the sign-up led to.
        GroupActivity groups = GroupActivityTest.openGroups(next(login, FridgeActivity.class));
        // the alarm goes off again while the fridge is made
        startFetch();
        groups.findViewById(R.id.buttonCreateGroup).performClick();
        idle();
        NewGroupActivity group = next(groups, NewGroupActivity.class);
        // The code shown for the new group is the first six characters of the user's uid.
        assertEquals(uid().substring(0, 6), ((TextView) group.findViewById(R.id.currentGroupCode)).getText().toString());
        factory.onDataSetChanged();
        // milk, added before the fridge was made, is still the only row, so creating the fridge
        // during a fetch neither drops nor duplicates it.
        assertEquals(asList("milk " + date(5, "MM/dd/yy")), widgetRows(factory));
    }
}
