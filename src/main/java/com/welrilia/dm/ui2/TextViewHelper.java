package com.welrilia.dm.ui2;

import android.widget.TextView;

public class TextViewHelper {
    /**
     * text is split on commas. Part 0 goes to firstText, part 1 to secondText, and further parts
     * are ignored. Trailing empty parts are dropped, so "Ana," leaves secondText blank. With
     * hideZero, a count that is not positive or not numeric also shows a blank. thirdText
     * always gets thirdValue.
     */
    public static void setSplitText(TextView firstText, TextView secondText, TextView thirdText,
                                    String text, String thirdValue, boolean hideZero) {
        String[] result = text.split("\\,");
        if (result.length > 0 ) {
            firstText.setText(result[0]);
            if (result.length > 1){
                if (hideZero){
                    try {
                        int number = Integer.parseInt(result[1]);
                        if (number > 0)
                            secondText.setText(result[1]);
                        else
                            secondText.setText(" ");
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                        secondText.setText(" ");
                    }
                }
                else
                    secondText.setText(result[1]);
            }
            else
                secondText.setText(" ");
        }
        thirdText.setText(thirdValue);
    }

    public static void setFormattedText(TextView textView, String firstText, String sizeText, String secondText, boolean isNumber) {
        if (isNumber) {
            try {
                float size = Float.parseFloat(sizeText.replace(',', '.'));
                // Whole numbers lose the decimals: "2,0" shows as "2", while "2,5" keeps the
                // original text. Unparseable text is shown as given.
                if (size % 1 == 0) {
                    textView.setText(firstText + Integer.toString((int) size) + " " + secondText);
                } else {
                    textView.setText(firstText + sizeText + " " + secondText);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                textView.setText(firstText + sizeText + " " + secondText);
            }
        }
        else
            textView.setText(firstText + sizeText + " " + secondText);
    }
}
