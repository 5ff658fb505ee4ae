/*
 * Builds a PDF summary of one year's giving records from a JSON request sent by page JavaScript
 * and stores it in the app's private files. create first validates every field, then collects text
 * lines with per-charity totals, wraps and paginates them onto 595x842-point pages, and writes the
 * file under a random name. It returns that name, or an empty string on any rejected input or
 * error.
 */
package com.zenratra.maaser;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaxReportBridge {
    private final Activity activity;

    public TaxReportBridge(Activity activity) { this.activity = activity; }

    @JavascriptInterface
    public String create(String requestJson) {
        PdfDocument pdf = null;
        try {
            // Inputs over two million characters are refused; an empty result always means
            // failure.
            if (requestJson == null || requestJson.length() > 2_000_000) return "";
            JSONObject request = new JSONObject(requestJson);
            String year = request.getString("year");
            // The year must be four digits starting with 1 or 2, and it is also spliced into the
            // date pattern below.
            if (!year.matches("[12][0-9]{3}")) return "";
            JSONArray rows = request.getJSONArray("rows");
            if (rows.length() > 10_000) return "";
            pdf = new PdfDocument();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(33,61,85));
            paint.setTextSize(10);
            ArrayList<String> lines = new ArrayList<>();
            lines.add("GiveTen - Giving records for " + year);
            lines.add("Prepared from saved eligible giving records on this phone.");
            lines.add("Not a tax return, charity-issued receipt or proof of deductibility.");
            lines.add("Amounts in USD. Shekel records are separate and not included.");
            lines.add("Review with your accountant. Generated " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            lines.add("");
            long cents = 0;
            LinkedHashMap<String,Long> charityTotals = new LinkedHashMap<>();
            for (int i=0;i<rows.length();i++){
                JSONObject row = rows.getJSONObject(i);
                // A missing date or cents value throws and ends in the empty result; charity
                // defaults to Unassigned and note to empty.
                String date=row.getString("date");String charity=row.optString("charity","Unassigned");String note=row.optString("note","");long amount=row.getLong("cents");
                // One invalid row rejects the whole report; for year 2024 each date must have the
                // shape 2024-MM-DD.
                if(!date.matches(year+"-[0-9]{2}-[0-9]{2}")||amount<=0||amount>999999999999L||charity.length()>100||note.length()>240) return "";
                cents+=amount;if(cents>999999999999999L) return "";
                // Insertion order keeps the charities in first-seen order for the totals section.
                charityTotals.put(charity,(charityTotals.containsKey(charity)?charityTotals.get(charity):0L)+amount);
                // Cents become dollars here: 123456 gives $1,234.56.
                lines.add(date+"  |  "+charity+"  |  $"+String.format(Locale.US,"%,.2f",amount/100.0));
                if(!note.isEmpty()) lines.add("    "+note);
            }
            if(rows.length()==0) lines.add("No eligible saved giving records for this year.");
            lines.add("");lines.add("Total recorded giving: $"+String.format(Locale.US,"%,.2f",cents/100.0));
            lines.add("");lines.add("Totals by charity");
            for(String c:charityTotals.keySet()) lines.add(c+": $"+String.format(Locale.US,"%,.2f",charityTotals.get(c)/100.0));
            // y starts past the 740 limit, so the first line opens page 1.
            int y=800,number=0;PdfDocument.Page page=null;Canvas canvas=null;
            for(String line:lines){
                // Text wider than 500 is cut at the count breakText fits, at least one character.
                // The cut moves back to the last space when that space lies past half the cut, and
                // the rest is trimmed and wrapped again.
                ArrayList<String> wrapped=new ArrayList<>();while(paint.measureText(line)>500){int n=paint.breakText(line,true,500,null);if(n<1)n=1;int s=line.lastIndexOf(' ',n);if(s>n/2)n=s;wrapped.add(line.substring(0,n));line=line.substring(n).trim();}wrapped.add(line);
                // Once y exceeds 740 the page is finished and a new one is started, with its page
                // label drawn at y 802; body lines run from 44 in steps of 16, giving 44 per page.
                for(String out:wrapped){if(y>740){if(page!=null)pdf.finishPage(page);page=pdf.startPage(new PdfDocument.PageInfo.Builder(595,842,++number).create());canvas=page.getCanvas();canvas.drawColor(Color.WHITE);canvas.drawText("Giving records "+year+" - page "+number,42,802,paint);y=44;}canvas.drawText(out,42,y,paint);y+=16;}
            }
            if(page!=null) pdf.finishPage(page);
            File directory=new File(activity.getFilesDir(),"charity-papers");if(!directory.exists()&&!directory.mkdirs()) return "";
            String name=UUID.randomUUID().toString().replace("-","")+".pdf";
            // sync forces the bytes to storage before the name is returned.
            FileOutputStream out=new FileOutputStream(new File(directory,name));try{pdf.writeTo(out);out.getFD().sync();}finally{out.close();}
            return name;
        } catch(Exception ignored) {
            return "";
        } finally {
            if(pdf!=null) pdf.close();
        }
    }
}
