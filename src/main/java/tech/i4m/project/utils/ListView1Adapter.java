package tech.i4m.project.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import tech.i4m.project.R;

/*
*
* Receives a single list for listView1
*
* */
public class ListView1Adapter extends ArrayAdapter<String> {

    private final Activity context;
    private final List text1;

    private static boolean logging = false;

    public ListView1Adapter(Activity context, List text1) {
        super(context, R.layout.listview1_layout, text1);

        this.context = context;
        this.text1 = text1;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.listview1_layout, null,true);

        // Start Defining widgets for listview1_layout
        TextView textFieldView1 = rowView.findViewById(R.id.listView1Text1);
        // End Defining widgets for layout

        // Start Fill widgets if not null
        if(text1.get(position) != null) {
            String str = (String) this.text1.get(position);
            textFieldView1.setText(str);
        }
        // End Fill widgets if not null

        return rowView;
    }
}
