package com.evveza.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.ArrayRes;
import androidx.appcompat.app.AlertDialog;

/**
 * Dialog that shows a colour array as circles. The selected colour carries a tick, and a tap
 * hands the colour's position in the array to the listener and closes the dialog.
 */
public final class ColorDialog {

    private ColorDialog() {}

    /**
     * Receives the position of the tapped colour in the array given to setColorChoices.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int position);
    }

    /**
     * Keeps the choices and the selection between calls, so one builder can show the dialog many
     * times. Every show() builds a fresh dialog from the current values.
     */
    public static class Builder {

        private static final int CIRCLE_SIZE_DP = 48;

        private final Context context;
        private final OnColorSelectedListener onColorSelectedListener;
        private int[] colorChoices = new int[0];
        /**
         * -1 means no colour is ticked. Any value outside the array ticks nothing either.
         */
        private int selectedColorIndex = -1;

        public Builder(Context context, OnColorSelectedListener onColorSelectedListener) {
            this.context = context;
            this.onColorSelectedListener = onColorSelectedListener;
        }

        public Builder setColorChoices(@ArrayRes int colorChoicesRes) {
            colorChoices = ColorUtils.extractColorArray(colorChoicesRes, context);
            return this;
        }

        public Builder setSelectedColorIndex(int selectedColorIndex) {
            this.selectedColorIndex = selectedColorIndex;
            return this;
        }

        public AlertDialog show() {
            View view = LayoutInflater.from(context).inflate(R.layout.color_dialog, null);
            GridView gvColors = view.findViewById(R.id.gvColorChoices);
            gvColors.setAdapter(new ColorAdapter());

            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .create();

            gvColors.setOnItemClickListener((parent, itemView, position, id) -> {
                // The dialog closes first, so the listener may open another one.
                dialog.dismiss();
                onColorSelectedListener.onColorSelected(position);
            });

            dialog.show();
            return dialog;
        }

        /**
         * Each bind gives the ImageView a new circle: setColorViewValue tints the view's current
         * drawable, so a reused or shared drawable would carry the previous colour or tick.
         */
        private class ColorAdapter extends BaseAdapter {

            private final int circleSize =
                    Math.round(CIRCLE_SIZE_DP * context.getResources().getDisplayMetrics().density);

            @Override
            public int getCount() {
                return colorChoices.length;
            }

            @Override
            public Object getItem(int position) {
                return colorChoices[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.color_dialog_item, parent, false);
                }
                ImageView ivColor = convertView.findViewById(R.id.ivColorChoice);

                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(Color.WHITE);
                circle.setSize(circleSize, circleSize);
                ivColor.setImageDrawable(circle);

                ColorUtils.setColorViewValue(ivColor, colorChoices[position], position == selectedColorIndex);
                return convertView;
            }
        }
    }
}
