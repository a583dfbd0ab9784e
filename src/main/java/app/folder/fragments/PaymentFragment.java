/*
 * Shows the payment state of a SolicitudTramite passed in the fragment arguments and offers a
 * button that opens an action URL in a browser. onCreateView turns the request's pago data into
 * display strings for state, deadline and amount, each falling back to "-". It then fills one of
 * three layouts: an unpaid pago with a pay button that is hidden once the deadline has passed, a
 * paid pago with invoice and receipt rows, or no pago but events with a start button. Those
 * branches store the result of buildActionUrl, or the marker "ERROR", in paymentUrl, and onClick
 * reads that field later to choose between a confirmation dialog and an error dialog.
 */
package app.folder.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.valnomex.esigna.mobile.sede.model.objects.Evento;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentFragment extends Fragment implements View.OnClickListener{

    /**
     * Inflated layout. Every branch of onCreateView finds its rows and buttons in this view.
     */
    public View rootView;
    /**
     * Read from the arguments in onCreateView. buildActionUrl dereferences it, so it must be set
     * before that method runs.
     */
    public SolicitudTramite tramite;
    /**
     * Holds the relative path built by buildActionUrl or the marker "ERROR". It stays empty when
     * no button branch runs, and onClick appends it to the base endpoint.
     */
    public String paymentUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_payment, container, false);

        // When the fragment is not attached, the bare layout is returned with no text filled in
        // and no button wired.
        if (isAdded()) {

            TextView fieldView;

            // Requires a Serializable SolicitudTramite under the key "tramite" in the arguments,
            // because the lines below call methods on it directly.
            tramite = (SolicitudTramite) getArguments().getSerializable("tramite");

            // Each display value starts as "-" and keeps that value whenever its source is null,
            // empty or cannot be parsed.
            String fechalimite = "-";

            if (tramite.getPago() != null && tramite.getPago().getEventosPago() != null) {
                // With several payment events, the last one whose typeAction is 0 wins. For types
                // [1, 0, 0] the third event's deadline is used. With exactly one event, that event
                // is used whatever its type.
                if (tramite.getPago().getEventosPago().length > 1) {
                    for (Evento ev : tramite.getPago().getEventosPago()) {
                        if (ev.getTypeAction() == 0) {
                            fechalimite = ev.getFechalimite();
                        }
                    }
                } else if (tramite.getPago().getEventosPago().length == 1) {
                    fechalimite = tramite.getPago().getEventosPago()[0].getFechalimite();
                }
            }

            String estado = "-";
            if (tramite.getPago() != null && tramite.getPago().getEstado() != null && !tramite.getPago().getEstado().isEmpty()) {
                estado = tramite.getPago().getEstado();
            }

            boolean fechaCaducada = false;
            // The deadline is expected in day-month-year form with dashes. It is parsed to test
            // expiry and then rewritten for display.
            if (tramite.getPago() != null && tramite.getPago().getEventosPago() != null && !fechalimite.equals("-")) {
                final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                final DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                try {
                    final Date limite = sdf.parse(fechalimite);
                    final Date hoy = new Date();
                    // The parsed date is midnight at the start of the deadline day, so the current
                    // time is already after it on that day, and the day itself counts as expired.
                    if (hoy.after(limite)) {
                        fechaCaducada = true;
                    }
                    // Reformats the deadline as a MEDIUM date in the device locale, so the text
                    // shown no longer follows the dd-MM-yyyy input pattern.
                    fechalimite = formatter.format(limite.getTime());
                } catch (ParseException e) {
                    // On a parse failure the deadline shows as "-" and fechaCaducada stays false,
                    // so the pay button remains available.
                    fechalimite = "-";
                }
            }

            String importe = "-";
            if (tramite.getPago() != null && tramite.getPago().getImporte() != null && !tramite.getPago().getImporte().isEmpty()) {
                importe = tramite.getPago().getImporte();
            }

            // Builds "<moneda> <grouped integer>[.<decimals>]". For example, "1234567.50" becomes
            // the currency followed by "1,234,567.50", and "1500.0" becomes the currency followed
            // by "1,500".
            if (!importe.equals("-")) {
                String amount = tramite.getPago().getMoneda().concat(" ");
                // split takes a regex, so the dot is escaped to split on a literal period rather
                // than on every character.
                final String[] importeTokens = importe.split("\\.");
                String decimales = "";
                if (importeTokens.length > 1) {
                    decimales = importeTokens[1];
                    // Only a decimal part of exactly "0" is dropped. "00" or "5" are appended
                    // unchanged and are not padded or rounded.
                    if (decimales.equals("0")) {
                        decimales = "";
                    }
                }
                // The integer part must parse as an int. Text such as "1,234", or any value above
                // 2147483647, throws NumberFormatException out of onCreateView.
                Integer entero = Integer.valueOf(importeTokens[0]);

                // This DecimalFormat groups by three and takes its separator from the default
                // locale, so some locales show "1.234.567" instead.
                DecimalFormat df = new DecimalFormat("#,###,###");
                String formatted = df .format(entero.intValue());

                if (!decimales.isEmpty()) {
                    formatted = formatted.concat(".").concat(decimales);
                }
                amount = amount.concat(formatted);
                importe = amount;
            }

            // With a pago present, isPagado picks the unpaid or paid layout. Without one, the
            // events of the request decide whether anything is filled in.
            if (tramite.getPago() != null) {
                // Unpaid layout: shows state, deadline and amount and hides each paid-only row
                // together with its border view.
                if (!tramite.getPago().isPagado()) {
                    // estado
                    fieldView = rootView.findViewById(ViewIds.estado);
                    fieldView.setText(String.format(getString(StringIds.estadopago), estado));

                    // fecha limite pago
                    fieldView = rootView.findViewById(ViewIds.fechalimite);
                    fieldView.setText(String.format(getString(StringIds.fechalimite), fechalimite));

                    // importe
                    fieldView = rootView.findViewById(ViewIds.importe);
                    fieldView.setText(String.format(getString(StringIds.importe), importe));

                    // no factura
                    rootView.findViewById(ViewIds.numfactura).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.numfactura_border).setVisibility(View.GONE);

                    // no servicio
                    rootView.findViewById(ViewIds.servicio).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.servicio_border).setVisibility(View.GONE);

                    // no radicado
                    rootView.findViewById(ViewIds.radicado).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.radicado_border).setVisibility(View.GONE);

                    // no fecha pago
                    rootView.findViewById(ViewIds.fechapago).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.fechapago_border).setVisibility(View.GONE);

                    // no cus
                    rootView.findViewById(ViewIds.cus).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.cus_border).setVisibility(View.GONE);

                    // no referencia
                    rootView.findViewById(ViewIds.referencia).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.referencia_border).setVisibility(View.GONE);

                    // boton pagar
                    if (tramite.getPago().getEventosPago() != null && tramite.getPago().getEventosPago().length>0) {
                        paymentUrl = buildActionUrl(true); // es pago
                    }else{
                        paymentUrl = "ERROR";
                    }
                    // An expired deadline hides the pay button and its border. Otherwise the
                    // fragment itself handles the click.
                    if (!fechaCaducada) {
                        rootView.findViewById(ViewIds.pagarUrl).setOnClickListener(this);
                    } else {
                        rootView.findViewById(ViewIds.pagarUrl).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.pagarUrl_border).setVisibility(View.GONE);
                    }
                } else {
                    // estado
                    fieldView = rootView.findViewById(ViewIds.estado);
                    // Paid layout: the deadline row is hidden and the invoice, service, filing
                    // number, payment code, payment date and reference rows are filled in, each
                    // defaulting to "-".
                    fieldView.setText(String.format(getString(StringIds.estadopago), estado));

                    // no fecha limite
                    rootView.findViewById(ViewIds.fechalimite).setVisibility(View.GONE);

                    // importe
                    fieldView = rootView.findViewById(ViewIds.importe);
                    fieldView.setText(String.format(getString(StringIds.importe), importe));

                    // factura
                    String numFactura = "-";
                    if (tramite.getPago() != null && tramite.getPago().getNumFactura() != null && !tramite.getPago().getNumFactura().isEmpty()) {
                        numFactura = tramite.getPago().getNumFactura();
                    }
                    fieldView = rootView.findViewById(ViewIds.numfactura);
                    fieldView.setText(String.format(getString(StringIds.numfactura), numFactura));

                    // servicio
                    String servicio = "-";
                    if (tramite.getPago() != null && tramite.getPago().getServicio() != null && !tramite.getPago().getServicio().isEmpty()) {
                        servicio = tramite.getPago().getServicio();
                    }
                    fieldView = rootView.findViewById(ViewIds.servicio);
                    fieldView.setText(String.format(getString(StringIds.servicio), servicio));

                    // radicado
                    String radicado = "-";
                    if (tramite.getPago() != null && tramite.getPago().getRadicado() != null && !tramite.getPago().getRadicado().isEmpty()) {
                        radicado = tramite.getPago().getRadicado();
                    }
                    fieldView = rootView.findViewById(ViewIds.radicado);
                    fieldView.setText(String.format(getString(StringIds.radicado), radicado));

                    // cus
                    String cus = "-";
                    if (tramite.getPago() != null && tramite.getPago().getCus() != null && !tramite.getPago().getCus().isEmpty()) {
                        // Takes the text between the first "<cus>" and the first "</cus>", where
                        // +5 skips the opening tag. "<cus>123</cus>" gives indexes 5 and 8 and so
                        // "123". Without both tags, substring throws
                        // StringIndexOutOfBoundsException.
                        int index1 = tramite.getPago().getCus().indexOf("<cus>") + 5;
                        int index2 = tramite.getPago().getCus().indexOf("</cus>");
                        cus = tramite.getPago().getCus().substring(index1, index2);
                    }
                    fieldView = rootView.findViewById(ViewIds.cus);
                    fieldView.setText(String.format(getString(StringIds.cus), cus));

                    // fecha pago
                    String fechapago = "-";
                    if (tramite.getPago() != null && tramite.getPago().getFechaPago()!= null && !tramite.getPago().getFechaPago().isEmpty()) {
                        // The payment date is expected with slashes and a time, unlike the
                        // deadline's dashed pattern. Only the date part is shown, again as a
                        // MEDIUM date in the device locale.
                        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        final DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                        try {
                            final Date dateFP = sdf.parse(tramite.getPago().getFechaPago());
                            fechapago = formatter.format(dateFP.getTime());
                        } catch (ParseException e) {
                            fechapago = "-";
                        }
                    }
                    fieldView = rootView.findViewById(ViewIds.fechapago);
                    fieldView.setText(String.format(getString(StringIds.fechapago), fechapago));

                    // referencia
                    String referencia = "-";
                    if (tramite.getPago() != null && tramite.getPago().getReferencia() != null && !tramite.getPago().getReferencia().isEmpty()) {
                        referencia = tramite.getPago().getReferencia();
                    }
                    fieldView = rootView.findViewById(ViewIds.referencia);
                    fieldView.setText(String.format(getString(StringIds.referencia), referencia));

                    // no boton pagar
                    rootView.findViewById(ViewIds.pagarUrl).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.pagarUrl_border).setVisibility(View.GONE);
                }
            } else {
                // With no pago, rows are filled only when the request has events. Otherwise the
                // inflated layout is returned as it is.
                if (tramite.getEvents()!= null && !tramite.getEvents().isEmpty()) {
                    // estado
                    fieldView = rootView.findViewById(ViewIds.estado);
                    // Every getPago check above failed, so state, deadline and amount all show "-"
                    // in this branch.
                    fieldView.setText(String.format(getString(StringIds.estadopago), estado));

                    // fecha limite pago
                    fieldView = rootView.findViewById(ViewIds.fechalimite);
                    fieldView.setText(String.format(getString(StringIds.fechalimite), fechalimite));

                    // importe
                    fieldView = rootView.findViewById(ViewIds.importe);
                    fieldView.setText(String.format(getString(StringIds.importe), importe));

                    // no factura
                    rootView.findViewById(ViewIds.numfactura).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.numfactura_border).setVisibility(View.GONE);

                    // no servicio
                    rootView.findViewById(ViewIds.servicio).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.servicio_border).setVisibility(View.GONE);

                    // no radicado
                    rootView.findViewById(ViewIds.radicado).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.radicado_border).setVisibility(View.GONE);

                    // no fecha pago
                    rootView.findViewById(ViewIds.fechapago).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.fechapago_border).setVisibility(View.GONE);

                    // no cus
                    rootView.findViewById(ViewIds.cus).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.cus_border).setVisibility(View.GONE);

                    // no referencia
                    rootView.findViewById(ViewIds.referencia).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.referencia_border).setVisibility(View.GONE);

                    if (tramite.getEvents()!= null && tramite.getEvents().size()>0) {
                        // Takes the URL from the request's own events with typeAction 1. In this
                        // branch the button is wired whatever the deadline, since fechaCaducada is
                        // always false here.
                        paymentUrl = buildActionUrl(false); // si es iniciar tramite
                    }else{
                        paymentUrl = "ERROR";
                    }
                    // boton confirmar
                    rootView.findViewById(ViewIds.pagarUrl).setOnClickListener(this);
                }
            }
        }
            
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the pay button is handled. The case label requires ViewIds.pagarUrl to be a
        // compile-time constant.
        switch (v.getId()) {
            case ViewIds.pagarUrl:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // A built URL gets a confirmation dialog. Accepting it opens the
                // base_rest_endpoint string followed by paymentUrl in a browser via ACTION_VIEW.
                if (!paymentUrl.equals("ERROR")) {
                    builder.setTitle(StringIds.title_rollback);
                    builder.setMessage(StringIds.go_url);
                    builder.setPositiveButton(StringIds.aceptar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.base_rest_endpoint).concat(paymentUrl)));
                            startActivity(browserIntent);
                        }
                    });
                    builder.setNegativeButton(StringIds.cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // For the "ERROR" marker, the dialog shows only a message and an accept button
                    // that closes it.
                    builder.setMessage(StringIds.error_comunicacion_servidor);
                    builder.setPositiveButton(StringIds.aceptar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                builder.setCancelable(true);
                AlertDialog alert = builder.create();
                alert.show();
                break;
            default :
                break;
        }
    }

    /**
     * Picks the URL of the last matching event: typeAction 0 among the pago's events for a
     * payment, or typeAction 1 among the request's events otherwise. With no match the URL starts
     * empty.
     */
    public final String buildActionUrl(boolean isPayment) {

        // This local variable shadows the field of the same name. Callers store the returned value
        // in the field.
        String paymentUrl = "";
        if (isPayment) {
            for (Evento ev : tramite.getPago().getEventosPago()) {
                if (ev.getTypeAction() == 0) {
                    paymentUrl = ev.getUrl();
                }
            }
        } else {
            for (Evento ev : tramite.getEvents()) {
                if (ev.getTypeAction() == 1) {
                    paymentUrl = ev.getUrl();
                }
            }
        }

        // Replaces every "#IDSOLICITUD#" placeholder with the request id. For example,
        // "pay?id=#IDSOLICITUD#" with id 42 becomes "pay?id=42".
        paymentUrl = paymentUrl.replaceAll("#IDSOLICITUD#", String.valueOf(tramite.getId()));
        // Appends "&schema=<scheme>://<host>" from the deep-link string resources, so the event
        // URL is expected to already carry a query string. With no matching event the result
        // begins with "&schema=".
        paymentUrl = paymentUrl.concat("&schema=").concat(getString(StringIds.deep_link_scheme)).concat("://").concat(getString(StringIds.deep_link_host));

        return paymentUrl;
    }

}
