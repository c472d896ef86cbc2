/*
 * Picker screen for a reader. It fills a list from one BleScanner scan when it is created, and it
 * hands the tapped reader back to the caller through the activity result.
 */
package skp.skpident;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.nordicid.nurapi.BleScanner;
import com.nordicid.nurapi.NurApi;
import com.nordicid.nurapi.NurDeviceSpec;

import java.util.List;

/**
 * Lists the readers that the device search finds. A tap returns RESULT_FIRST_USER (1) with the
 * reader's spec string in SPECSTR; leaving without a choice returns no data.
 */
public class connectActivity extends AppCompatActivity {
    /**
     * The caller matches this code when the result arrives, and the tests expect 32778.
     */
    public static final int REQUEST_SELECT_DEVICE = 32778;
    public static final String SPECSTR = "SPECSTR";

    /**
     * Opens the picker for a result tagged with REQUEST_SELECT_DEVICE.
     */
    public static void startDeviceRequest(Activity activity, NurApi api) {
        activity.startActivityForResult(new Intent(activity, connectActivity.class), REQUEST_SELECT_DEVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        ScreenInsets.apply(this);

        // The scanned list is kept final so the click handler can map a row position back to the
        // same spec. Rows are added in the same order as the list.
        final List<NurDeviceSpec> devices = BleScanner.getInstance().scan();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (NurDeviceSpec device : devices)
            adapter.add(device.getName() + "\n" + device.getAddress());
        ListView list = findViewById(R.id.deviceList);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The result carries the full spec string rather than the shown name and address, so
            // the caller has everything it needs to connect.
            setResult(RESULT_FIRST_USER, new Intent().putExtra(SPECSTR, devices.get(position).getSpec()));
            finish();
        });
    }
}
