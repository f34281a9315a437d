/*
 * Shows a list of store locations sorted by distance from the device's last known position, and
 * downloads and opens a working-hours PDF. onCreate loads the locations from the application
 * object, sorts them against the saved coordinates into nearbyLocations, and registers a location
 * callback. Each new fix re-sorts that list and, while the view is alive, rebuilds the list on the
 * UI thread. visibleLocations is what the adapter shows: either a copy of nearbyLocations or only
 * the entries open right now. The download button compares the stored PDF version with the version
 * from the application's option and either starts PdfDownloadTask or opens the saved file.
 */
package com.welrilia.dm.ui.Lokacije;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.dm.DM;
import com.welrilia.dm.LocationProvider;
import com.welrilia.dm.R;
import com.welrilia.dm.adapter.LocationAdapter2;
import com.welrilia.dm.model.Hairstyle;
import com.welrilia.dm.model.ScoredItem;
import com.welrilia.dm.ui2.FontLoader;
import com.welrilia.dm.ui2.ImageStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class LocationsFragment extends Fragment {

    private LocationAdapter2 adapter;
    private ListView listView;
    private CheckBox openCheckBox;
    /**
     * Source list taken from the application in onCreate; it is never filtered, only sorted into
     * nearbyLocations.
     */
    private ArrayList<Hairstyle> allLocations = null;
    /**
     * allLocations wrapped with distances in metres and ordered nearest first; it is replaced, not
     * edited, on each new fix.
     */
    private ArrayList<ScoredItem> nearbyLocations = null;
    /**
     * The list the adapter is built from; it is cleared and refilled in place, so a list click
     * position indexes it directly.
     */
    private ArrayList<ScoredItem> visibleLocations = null;

    private SharedPreferences prefs;
    /**
     * Only logged in onCreate; nothing else in this class reads it.
     */
    private boolean hasGps = false;
    private LocationProvider.LocationCallback locationCallback;
    private LocationProvider locationProvider;
    /**
     * Default coordinates used until a fix arrives or a saved value is loaded; sortByDistance
     * parses them with Double.parseDouble.
     */
    private String latitude = "44.818611";
    private String longitude = "20.468056";
    /**
     * Set when the user closes the location dialog; after that checkGpsStatus still starts updates
     * but shows no dialog for the rest of this instance.
     */
    private boolean gpsDeclined = false;
    /**
     * Scroll state saved in onPause and restored in onResume and in refreshRunnable.
     */
    private int firstVisiblePosition = 0;
    private int firstVisibleOffset = 0;

    private Button downloadButton;
    /**
     * Non-null only while a download runs; cancelDownload cancels it and clears the reference.
     */
    private PdfDownloadTask downloadTask = null;
    /**
     * Version id of the PDF last downloaded in full, read from preferences by loadPdfId; "0" until
     * one has been saved.
     */
    private String pdfVersion = "0";
    /**
     * Chooses what the download button does: true starts a download, false opens the file already
     * on disk.
     */
    private boolean pdfUpdateAvailable = false;

    /**
     * Called from the progress dialog's cancel button and from onDestroy; a null task makes it a
     * no-op.
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            Log.d("LokacijeFragment", "On destroy Otkazi()");
            // Passing true interrupts the worker thread; the read loop also polls isCancelled() so
            // it stops at the next chunk.
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /**
     * Downloads a file on a worker thread. Parameters are URL, file name and version id, in that
     * order (see the button's click handler).
     */
    private class PdfDownloadTask extends AsyncTask<String, Integer, Uri> {

        private Dialog progressDialog;
        private TextView progressText;

        private Context context;

        public PdfDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Uri doInBackground(String... params) {
            // The version id is saved only after the file is judged complete, so a failed download
            // leaves the old id in place.
            String appId = params[2];
            String mFileName = params[1];
            OutputStream os = null;
            InputStream is = null;

            File folder;
            // The directory is created on demand; pdfExists and deletePdf repeat this step.
            if (!ImageStorage.dmDir.exists()) {

                ImageStorage.dmDir.mkdirs();
            }
            folder = ImageStorage.dmDir;

            File pdfFile = new File(folder, mFileName);
            int length = -1;
            try {
                URL url = new URL(params[0]);

                // This connection is used only to read the length; the bytes come from
                // url.openStream() below, which opens a separate connection.
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();
                // The length is compared with the file size in the finally block to decide whether
                // the download finished.
                length = connection.getContentLength();

                is = new BufferedInputStream(url.openStream());
                pdfFile.createNewFile();
                os = new FileOutputStream(pdfFile);
                byte t[] = new byte[1024];
                int read = 0;
                long total = 0;
                int progress = 0;

                // Reads in 1 KB chunks until end of stream; a cancel closes the input and leaves
                // the loop with a partial file.
                while ((read = is.read(t)) != -1) {
                    if (isCancelled()) {
                        is.close();
                        break;
                    }
                    total += read;

                    // Progress is published only when the whole percentage rises. Example: length
                    // 2048, after the first 1024 bytes total*100/length = 50, so 50 is published
                    // once; total is a long so total*100 does not overflow on large files.
                    if (length > 0 && (int) ((total * 100) / (length)) > progress) {

                        progress = (int) ((total * 100) / (length));
                        publishProgress(progress);
                    }
                    os.write(t, 0, read);
                }
                os.flush();
            } catch (Exception e) {
                // A network or write error removes the partial file before the finally block
                // checks for it.
                pdfFile.delete();
                return null;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }

                    // When the server sends no length, getContentLength gives -1. No progress is
                    // shown then, and this check accepts whatever was written as complete.
                    // A failed transfer leaves no file: the return below would override the
                    // catch's null.
                    if (!pdfFile.exists() || length > pdfFile.length()) {
                        // Fajl nije preuzet u celosti
                        Log.d("LokacijeFragment", "Preuzimanje PDF-a - Fajl nije kompletan");
                        // Also reached after a cancel that left fewer bytes than the announced
                        // length.
                        return null;
                    } else {
                        // fajl kompletan
                        Log.d("LokacijeFragment", "Preuzimanje PDF-a - Fajl kompletan");
                        // Runs on the worker thread; the next onCreateView compares this id with
                        // the server's version to decide whether an update is needed.
                        savePdfId(appId);
                        return Uri.fromFile(pdfFile);
                    }
                } catch (IOException e) {
                    // closing failed; the download counts as failed
                }
            }
            // Reached only when closing a stream threw an IOException.
            return null;
        }

        @Override
        protected void onPostExecute(Uri result) {
            // AsyncTask calls this on the UI thread only when the task was not cancelled; a cancel
            // goes to onCancelled instead.
            showResult(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("LokacijeFragment", "Preuzimanje pdf-a - OTKAZANO");
            // The name must match the one passed to execute in the click handler, so the partial
            // file is the one removed.
            deletePdf("DMRadnoVremeProdavnica.pdf");
            // Re-enables the button disabled in onPreExecute so the user can try again.
            downloadButton.setClickable(true);
            progressDialog.dismiss();
        }

        /**
         * A null result shows an error and removes any leftover file; a Uri opens the PDF and
         * switches the button to view mode.
         */
        protected void showResult(Uri result) {
            if (result == null) {
                Toast.makeText(context, context.getString(R.string.doslo_je_do_greske), Toast.LENGTH_LONG).show();
                deletePdf("DMRadnoVremeProdavnica.pdf");
            } else {

                Toast.makeText(context, "Završeno preuzimanje.", Toast.LENGTH_SHORT).show();
                openPdf(result);
                downloadButton.setBackgroundResource(R.drawable.pregled_sel);
                // With this false the next click opens the saved file instead of downloading
                // again.
                pdfUpdateAvailable = false;
            }
            downloadButton.setClickable(true);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Disabling the button keeps a second task from starting while this one runs.
            downloadButton.setClickable(false);
            progressDialog = new Dialog(getActivity(), R.style.FullHeightDialog);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.preuzimanje_layout);
            // The back key cannot close the dialog; only its cancel button ends the download
            // early.
            progressDialog.setCancelable(false);
            progressText = (TextView) progressDialog.findViewById(R.id.txtProgress);
            progressText.setText("0%");
            View expand = progressDialog.findViewById(R.id.viewKrugExpand);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_expand);
            expand.startAnimation(anim);
            progressDialog.show();

            Button btnCancel = (Button) progressDialog.findViewById(R.id.btnOtkazi);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Goes through the fragment so downloadTask is also cleared; onCancelled then
                    // closes this dialog.
                    cancelDownload();

                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Receives the whole percentage published from doInBackground, from 0 to 100.
            progressText.setText(Integer.toString(values[0]) + "%");// Samo brojevi
        }

    }

    /**
     * Updates are requested again only while a GPS or network fix is still missing for this
     * session. onDestroyView() resets both flags.
     */
    private void checkGpsStatus() {
        if (!((DM) getActivity().getApplication()).isGpsFixReceived() || !((DM) getActivity().getApplication()).isNetworkFixReceived()) {

            // Updates are started if either provider is idle; when both run, nothing is restarted.
            if (!locationProvider.isGpsRunning() || !locationProvider.isNetworkRunning()) {
                // Gps trenutno nije u toku trazenja ili nije obe strane
                Log.d("LokacijeFragment", "Startovanje GPS Startujem");
                // The returned code picks the dialog: 0 gives type 1 (GPS and network off), 1
                // gives type 2 (network off), 2 gives type 3 (GPS off), 3 needs no dialog.
                int locationStatus = locationProvider.startUpdates(getActivity(), locationCallback);
                if (locationStatus == 0) {
                    Log.d("LokacijeFragment", "Location status - Gps i Network nisu aktivirani");
                    if (!gpsDeclined) {
                        showGpsDialog(1);
                    }
                } else if (locationStatus == 1) {

                    Log.d("LokacijeFragment", "Location status - Network nije aktiviran");
                    if (!gpsDeclined) {
                        showGpsDialog(2);
                    }

                } else if (locationStatus == 2) {
                    Log.d("LokacijeFragment", "Location status - GPS nije aktiviran");
                    if (!gpsDeclined) {
                        showGpsDialog(3);
                    }
                } else if (locationStatus == 3) {
                    Log.d("LokacijeFragment", "Location status - Aktiviranio sve");
                    // Oba ukljucena
                }
            } else {
                // Oba u toku
                if (locationProvider.isGpsRunning()) {

                    Log.d("LokacijeFragment", "Startovanje GPS - Ne Startujem trenutno u procesu");
                }

            }
        }
    }

    /**
     * Coordinates are stored as the strings kept in the fields; commit writes synchronously.
     */
    private void saveLocation() {
        Editor editor = prefs.edit();
        editor.putString("Latituda", latitude);
        editor.putString("Longituda", longitude);
        editor.commit();
    }

    /**
     * Missing keys fall back to the current field values, so the defaults apply on first start.
     */
    private void loadLocation() {
        latitude = prefs.getString("Latituda", latitude);
        longitude = prefs.getString("Longituda", longitude);
    }

    /**
     * Rebuilds visibleLocations from nearbyLocations, keeping the distance order, and binds a new
     * adapter to it.
     */
    private void filterOpenNow() {

        visibleLocations.clear();
        for (int i = 0; i < nearbyLocations.size(); i++) {

            // Every day but Sunday and Saturday uses the weekday hours.
            if (getDayOfWeek() == Calendar.SUNDAY) {
                // Nedelja //
                if (isWithinWorkingHours(nearbyLocations.get(i).getItem().sundayHours, nearbyLocations.get(i).getItem().closedNote)) {
                    // RAdi
                    visibleLocations.add(nearbyLocations.get(i));
                }
            } else if (getDayOfWeek() == Calendar.SATURDAY) {
                // Subota
                if (isWithinWorkingHours(nearbyLocations.get(i).getItem().saturdayHours, nearbyLocations.get(i).getItem().closedNote)) {
                    // RAdi
                    visibleLocations.add(nearbyLocations.get(i));
                }

            } else {
                // RADNI
                if (isWithinWorkingHours(nearbyLocations.get(i).getItem().workingHours, nearbyLocations.get(i).getItem().closedNote)) {
                    // RAdi
                    visibleLocations.add(nearbyLocations.get(i));
                }

            }

        }
        // A new adapter is bound on each call; the list's scroll position is not restored here.
        adapter = new LocationAdapter2(getActivity(), visibleLocations);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

    }

    /**
     * Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so only values 1 and 7 take the
     * weekend branches.
     */
    private int getDayOfWeek() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK);
        return day_of_week;
    }

    /**
     * Copies every entry in distance order; it does not rebind the adapter, so callers that need a
     * fresh list do that themselves.
     */
    private void showAllLocations() {
        visibleLocations.clear();
        for (int i = 0; i < nearbyLocations.size(); i++) {
            visibleLocations.add(nearbyLocations.get(i));

        }

    }

    /**
     * Run through refreshOnUiThread after a fix re-sorts nearbyLocations; it reapplies the filter
     * that matches the checkbox.
     */
    private Runnable refreshRunnable = new Runnable() {

        public void run() {

            if (openCheckBox.isChecked()) {
                filterOpenNow();
            } else {
                showAllLocations();
                adapter = new LocationAdapter2(getActivity(), visibleLocations);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                // Only this branch restores the saved scroll position; the filtered branch leaves
                // the list at the top.
                scrollTo(firstVisiblePosition, firstVisibleOffset);
            }
        }

    };

    /**
     * List view changes must happen on the UI thread; runOnUiThread runs the task at once when
     * already on it and posts it otherwise.
     */
    private void refreshOnUiThread() {
        getActivity().runOnUiThread(refreshRunnable);
    }

    /**
     * Wraps each location with its distance from the current coordinates and sorts the result
     * ascending.
     */
    private ArrayList<ScoredItem> sortByDistance(ArrayList<Hairstyle> _list) {
        Location aktuelnaLokacija = new Location(""); // Samo setLatitude i
        // Longitude se koristi
        aktuelnaLokacija.setLatitude(Double.parseDouble(latitude));
        aktuelnaLokacija.setLongitude(Double.parseDouble(longitude));
        ArrayList<ScoredItem> lista = new ArrayList<ScoredItem>();
        for (int i = 0; i < _list.size(); i++) {
            // distanceTo returns metres as a float; that value becomes the item's weight.
            lista.add(new ScoredItem(_list.get(i), aktuelnaLokacija.distanceTo(_list.get(i).getLocation())));
        }
        // Orders by weight ascending. Example: weights 450.0 and 120.0 put the 120.0 entry first;
        // Collections.sort is stable, so equal distances keep their input order.
        Comparator<ScoredItem> comparator = new Comparator<ScoredItem>() {

            // Sortiranje po distanci od naznacene lokacije rastuce
            @Override
            public int compare(ScoredItem o1, ScoredItem o2) {
                if (o1.getWeight() > o2.getWeight()) {
                    return 1;
                } else if (o1.getWeight() < o2.getWeight()) {
                    return -1;
                } else {
                    return 0;
                }

            }

        };

        Collections.sort(lista, comparator);

        return lista;
    }

    /**
     * The offset is in pixels from the top of the list; onPause captures both values.
     */
    private void scrollTo(int pos, int offset) {
        listView.setSelectionFromTop(pos, offset);
    }

    /**
     * Opens the file through a chooser so the user can pick any app that handles application/pdf.
     */
    private void openPdf(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent newIntent = Intent.createChooser(intent, getActivity().getString(R.string.izaberite_aplikaciju_));
        startActivity(newIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Leaves full-screen mode so the list is shown with the status bar.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = inflater.inflate(R.layout.layout_lista_lok, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        // The position indexes visibleLocations, which matches the adapter because the adapter is
        // always built from that list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Otvara aktivnost u kojoj prikazuje detalje lokacije
                Log.d("LokacijeFragment", "Kliknuo position" + position);
                // Every field of the chosen location is passed as an extra under the key names the
                // details screen reads.
                Intent i = new Intent("com.welrilia.dm.LOK_DET");
                i.putExtra("idLok", visibleLocations.get(position).getItem().id);
                i.putExtra("latituda", visibleLocations.get(position).getItem().latitude);
                i.putExtra("longituda", visibleLocations.get(position).getItem().longitude);
                i.putExtra("grad", visibleLocations.get(position).getItem().city);
                i.putExtra("radVreme", visibleLocations.get(position).getItem().workingHours);
                i.putExtra("radSub", visibleLocations.get(position).getItem().saturdayHours);
                i.putExtra("radNed", visibleLocations.get(position).getItem().sundayHours);
                i.putExtra("posl", visibleLocations.get(position).getItem().workingDays);
                i.putExtra("brProd", visibleLocations.get(position).getItem().storeNumber);
                i.putExtra("ulica", visibleLocations.get(position).getItem().street);
                i.putExtra("brTel", visibleLocations.get(position).getItem().phone);
                i.putExtra("neRadi", visibleLocations.get(position).getItem().closedNote);
                startActivity(i);
            }
        });

        openCheckBox = (CheckBox) view.findViewById(R.id.cbOtvorene);
        // Toggling switches between the open-now filter and the full list without restoring the
        // scroll position.
        openCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (openCheckBox.isChecked()) {
                    filterOpenNow();
                } else {
                    showAllLocations();
                    adapter = new LocationAdapter2(getActivity(), visibleLocations);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                }

            }
        });

        downloadButton = (Button) view.findViewById(R.id.btnDownload);
        // The option's value is used as the download URL and its name as the version id compared
        // with pdfVersion.
        final String url = ((DM) getActivity().getApplication()).getOption().value;
        final String version = ((DM) getActivity().getApplication()).getOption().name;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version)) {
            if (url.compareTo("") != 0 && version.compareTo("") != 0) {

                // The saved file counts as current only when the stored version id matches and the
                // file is present; otherwise it is treated as an update.
                if (version.compareTo(pdfVersion) == 0 && pdfExists("DMRadnoVremeProdavnica.pdf")) {
                    // Isto, vec preuzeto
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setClickable(true);
                    downloadButton.setBackgroundResource(R.drawable.pregled_sel);
                    pdfUpdateAvailable = false;
                } else {
                    // Nesto novo skinuti
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setClickable(true);
                    pdfUpdateAvailable = true;

                }
                Log.d("LokacijeFragment", "AktuelnaVerzijaPdf" + pdfVersion);
                Log.d("LokacijeFragment", "PreuzetaXML verzija Pdf" + version);

            } else {
                downloadButton.setVisibility(View.GONE);
                downloadButton.setClickable(false);
                Log.d("LokacijeFragment", "PDF Radno vreme link ili id je prazan");
            }
        } else {
            downloadButton.setVisibility(View.GONE);
            downloadButton.setClickable(false);
            Log.d("LokacijeFragment", "PDF Radno vreme link ili id nije setovan");
        }

        // The URL and version captured above are passed to the task, so a click downloads the
        // version shown when this view was created.
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pdfUpdateAvailable) {
                    // A new task is made on each click because an AsyncTask can run only once.
                    downloadTask = new PdfDownloadTask(getActivity());
                    downloadTask.execute(url, "DMRadnoVremeProdavnica.pdf", version);
                } else {
                    // Pdf je skinut i spreman je za otvaranje

                    File folder;
                    // Opens the file at the same path the download writes to.
                    if (!ImageStorage.dmDir.exists()) {
                        ImageStorage.dmDir.mkdirs();
                    }
                    folder = ImageStorage.dmDir;
                    File pdf = new File(folder, "DMRadnoVremeProdavnica.pdf");
                    Uri path = Uri.fromFile(pdf);
                    openPdf(path);
                }

            }
        });

        // With no locations no adapter is set, so the list stays empty until a fix triggers a
        // refresh.
        if (nearbyLocations.size() == 0) {
            // ListView prazan
            Log.d("LokacijeFragment", "Lista lokacija prazna - PRAZNA LISTA!!!");

        } else if (nearbyLocations.size() > 0) {

            if (openCheckBox.isChecked()) {
                filterOpenNow();
            } else {
                showAllLocations();
                adapter = new LocationAdapter2(getActivity(), visibleLocations);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);

            }

        }
        TextView naslov = (TextView) view.findViewById(R.id.tvTitle);
        // FontLoader index 1 is used for titles and 0 for body text, as in the dialogs below.
        naslov.setTypeface(FontLoader.getFont(1));
        openCheckBox.setTypeface(FontLoader.getFont(0));

        return view;
    }

    /**
     * Returns whether the current time lies inside today's range in hours. An empty range or any
     * closed note means closed.
     */
    private boolean isWithinWorkingHours(String vreme, String neRadi) {
        if (vreme.compareTo("") == 0) {
            return false;
        }
        // Any non-empty note overrides the hours and marks the location closed.
        if (neRadi.compareTo("") != 0) {

            return false;
        }
        // Fixed character positions expect the form HH:MM-HH:MM. Example: "08:00-20:00" gives sp
        // 8, mp 0, sk 20, mk 0.
        String sati_poc = vreme.substring(0, 2);
        String min_poc = vreme.substring(3, 5);
        String sati_kraj = vreme.substring(6, 8);
        String min_kraj = vreme.substring(9, 11);
        int sp, mp, sk, mk;
        sp = (int) Integer.parseInt(sati_poc);
        mp = (int) Integer.parseInt(min_poc);
        sk = (int) Integer.parseInt(sati_kraj);
        mk = (int) Integer.parseInt(min_kraj);

        // Both bounds are set on today's date, so only the time of day is compared.
        Calendar c = Calendar.getInstance();
        Calendar poc = Calendar.getInstance();
        Calendar kraj = Calendar.getInstance();
        poc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), sp, mp, 0);
        kraj.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), sk, mk, 0);

        // Both bounds are exclusive. With "08:00-20:00" a time of 14:30 is open, while 08:00
        // exactly or 20:00 exactly counts as closed.
        if (c.compareTo(poc) == 1 && c.compareTo(kraj) == -1) {

            return true;
        }

        return false;
    }

    /**
     * Type 1 covers GPS and network off, 2 covers network off, 3 covers GPS off; any other value
     * leaves the title and message empty.
     */
    private void showGpsDialog(int type) {
        String naslov = "";
        String poruka = "";
        if (type == 1) {
            naslov = getResources().getString(R.string.gps_wifi);
            poruka = getResources().getString(R.string.gps_wifi_por);
        } else if (type == 2) {
            naslov = getResources().getString(R.string.wifi);
            poruka = getResources().getString(R.string.wifi_por);
        } else if (type == 3) {
            naslov = getResources().getString(R.string.gps_nije);
            poruka = getResources().getString(R.string.gps_akt);
        }

        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_opsti_opsti);
        // Closing with the back key does not set gpsDeclined, so the dialog can appear again on
        // the next onResume.
        dialog.setCancelable(true);
        TextView naslovView = (TextView) dialog.findViewById(R.id.dialogNaslovFix);
        TextView porukaView = (TextView) dialog.findViewById(R.id.txtDialogPoruka);
        naslovView.setText(naslov);
        porukaView.setText(poruka);

        naslovView.setTypeface(FontLoader.getFont(1));
        porukaView.setTypeface(FontLoader.getFont(0));

        Button bRefresh = (Button) dialog.findViewById(R.id.bmessageDialogRefresh);
        bRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the system location settings; when the user returns, onResume runs
                // checkGpsStatus again.
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);

            }
        });
        Button bCancel = (Button) dialog.findViewById(R.id.bmessageDialogClose);

        bRefresh.setTypeface(FontLoader.getFont(0));
        bCancel.setTypeface(FontLoader.getFont(0));

        bCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stops further dialogs; the following checkGpsStatus call can still start updates
                // for any provider the user did enable.
                gpsDeclined = true;
                checkGpsStatus();
                Log.d("LokacijeFragment", "OBRISI GPS");

            }
        });
        dialog.show();
    }

    /**
     * Also creates the download directory if it is missing.
     */
    private boolean pdfExists(String filename) {

        File folder;
        if (!ImageStorage.dmDir.exists()) {
            ImageStorage.dmDir.mkdirs();
        }
        folder = ImageStorage.dmDir;
        File pdf = new File(folder, filename);
        if (pdf.exists()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns true only when the file existed and was deleted; a missing file gives false.
     */
    private boolean deletePdf(String filename) {
        Log.d("LokacijeFragment", "Pozvano brisanje - BRISANJE");
        File folder;
        if (!ImageStorage.dmDir.exists()) {
            ImageStorage.dmDir.mkdirs();
        }
        folder = ImageStorage.dmDir;
        File pdf = new File(folder, filename);
        if (pdf.exists()) {
            return pdf.delete();
        } else {
            return false;
        }

    }

    public void loadPdfId() {
        // Same preferences file as prefs. The default "0" applies
        // until a download succeeds.
        pdfVersion = getActivity().getSharedPreferences("Podesavnja", Context.MODE_PRIVATE).getString("pdfId", pdfVersion);

    }

    /**
     * Called from doInBackground on the worker thread after a complete download; commit writes
     * synchronously.
     */
    public void savePdfId(String pdfId) {
        Editor editor = getActivity().getSharedPreferences("Podesavnja", Context.MODE_PRIVATE).edit();
        editor.putString("pdfId", pdfId);
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which compares pdfVersion with the server's version.
        loadPdfId();

        allLocations = new ArrayList<Hairstyle>();
        // The list from the application replaces the empty list made on the line above.
        allLocations = ((DM) getActivity().getApplication()).getHairstyles();

        nearbyLocations = new ArrayList<ScoredItem>();
        visibleLocations = new ArrayList<ScoredItem>();

        prefs = getActivity().getSharedPreferences("Podesavnja", Context.MODE_PRIVATE);
        // Loading then saving writes the defaults to preferences on the first start, so later
        // reads always find both keys.
        loadLocation();
        saveLocation();
        // Sorted here so onCreateView can bind the list before any fix arrives.
        if (allLocations.size() > 0) {

            nearbyLocations = sortByDistance(allLocations);
            showAllLocations();
        }

        hasGps = getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_LOCATION_GPS);

        // Called with each fix; it stores the coordinates, marks which provider delivered,
        // re-sorts the list and refreshes it if the view is active.
        locationCallback = new LocationProvider.LocationCallback() {

            @Override
            public void onLocationReceived(Location lastLocation, boolean fromGps, boolean isNew) {
                if (lastLocation == null) {

                    Log.d("LokacijeFragment", "LokacijaFragment M:gotLoaction() lokacija je null");
                } else {
                    // Stored as strings so sortByDistance and the preferences share one format.
                    latitude = Double.toString(lastLocation.getLatitude());
                    longitude = Double.toString(lastLocation.getLongitude());
                    saveLocation();
                    loadLocation();
                    // The fix flag for the delivering provider is set, so checkGpsStatus stops
                    // requesting updates once both have delivered.
                    if (fromGps) {
                        ((DM) getActivity().getApplication()).setGpsFixReceived(true);
                        if (isNew) {
                            Log.d("LokacijeFragment", "Lokacija preuzeta GPS lat: " + latitude + " lon: "
                                    + longitude);
                        }
                    } else {
                        ((DM) getActivity().getApplication()).setNetworkFixReceived(true);
                        if (isNew) {
                            Log.d("LokacijeFragment", "Lokacija preuzeta NETWORK lat: " + latitude + " lon: "
                                    + longitude);
                        }

                    }
                    String msg = "My current location is:" + "Latitud = " + latitude + "Longitud = " + longitude;
                    Log.d("LokacijeFragment", "Lokacija" + msg);

                    // Update location in element list
                    if (allLocations.size() > 0) {
                        Log.d("LokacijeFragment", "Parsujem" + Integer.toString(allLocations.size()));
                        // Sorting runs on the callback's thread; only the list binding is moved to
                        // the UI thread.
                        nearbyLocations = sortByDistance(allLocations);
                        // The list is refreshed only while the flag set in onStart() and cleared in onDestroyView()
                        // is true.
                        if (((DM) getActivity().getApplication()).isLocationsFragmentActive()) {

                            refreshOnUiThread();
                        } else {
                            Log.d("LokacijeFragment", "LokacijeFragment aktivnost nije vise u stanju izvrsavanja. Ne refresujem listu");
                        }
                    }
                }

            }
        };
        // Updates start in onResume through checkGpsStatus and stop in onDestroy.
        locationProvider = new LocationProvider();
        if (hasGps) {
            Log.d("LokacijeFragment", "GPS prisutan");
        } else {
            Log.d("LokacijeFragment", "GPS nema GPS");
        }
    }

    /**
     * Marks the view active so location callbacks refresh the list.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("LokacijeFragment", "Lokacije on Start - ON START");
        ((DM) getActivity().getApplication()).setLocationsFragmentActive(true);
    }

    /**
     * Location updates restart here if a fix is still missing, then the scroll saved in onPause is
     * restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkGpsStatus();
        Log.d("LokacijeFragment", "ON RESUME GPS");
        scrollTo(firstVisiblePosition, firstVisibleOffset);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The first visible row and its pixel offset are kept so onResume() can restore the scroll. An
        // empty list has no child, so the offset becomes 0.
        firstVisiblePosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        firstVisibleOffset = (v == null) ? 0 : v.getTop();

    }

    /**
     * Clearing the fix flags makes the next view request fresh fixes; clearing the active flag
     * stops callbacks from touching the old list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((DM) getActivity().getApplication()).setLocationsFragmentActive(false);
        ((DM) getActivity().getApplication()).setGpsFixReceived(false);
        ((DM) getActivity().getApplication()).setNetworkFixReceived(false);
        Log.d("LokacijeFragment", "On destroy view Lokacije fragment");

    }

    /**
     * Stops updates only when a provider is running, then cancels any download in progress.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationProvider.isGpsRunning() || locationProvider.isNetworkRunning()) {
            locationProvider.stopUpdates();
        }
        cancelDownload();
    }

}
