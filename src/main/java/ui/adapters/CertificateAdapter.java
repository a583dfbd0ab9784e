/*
 * Lists installed certificates and marks the one in the card session with a tinted check icon. The
 * constructor reads that session certificate once, so a later session change shows only in a newly
 * built adapter. Count, items and ids come straight from the certificates list, with the position
 * used as the item id. Each row fills subject, issuer and validity period through format strings.
 */
package ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.certificate.CertificateInfo;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.valnomex.esigna.mobile.sede.helpers.Statics;

import java.util.ArrayList;

public class CertificateAdapter extends ArrayAdapter
{
    /**
     * Static, so the tint from the most recently constructed adapter applies to every instance.
     */
    public static int tintColor;
    /**
     * Backs getCount and getItem; the same list is also handed to the superclass.
     */
    public ArrayList<CertificateInfo> certificates;
    /**
     * Read once at construction and may be null, in which case no row shows the check icon.
     */
    public CertificateInfo selectedCert;

    public CertificateAdapter(Context context, ArrayList<CertificateInfo> certificates, Activity activity, int tintColor)
    {
        super(context, LayoutIds.installed_cert_item, certificates);

        this.certificates = certificates;
        selectedCert = Statics.initCertificates(activity).getCardSession();
        CertificateAdapter.tintColor = tintColor;
    }

    @Override
    public int getCount()
    {
        return certificates.size();
    }

    @Override
    public Object getItem(int position)
    {
        return certificates.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CertificateHolder holder;
        View row = convertView;
        if (row == null)
        {
            row = ((Activity) getContext()).getLayoutInflater().inflate(LayoutIds.installed_cert_item, parent, false);

            holder = new CertificateHolder();

            holder.subjectView = row.findViewById(ViewIds.textViewCertSubject);
            holder.issuerView = row.findViewById(ViewIds.textViewCertIssuer);
            holder.periodView = row.findViewById(ViewIds.textViewCertPeriod);
            holder.checkedIcon = row.findViewById(ViewIds.imageViewChecked);

            row.setTag(holder);
        }
        else
            holder = (CertificateHolder) row.getTag();

        // Recycled rows must take the id of the certificate now shown
        holder.certId = certificates.get(position).id;

        holder.subjectView.setText(String.format(getContext().getString(StringIds.subject), certificates.get(position).subject));
        holder.issuerView.setText(String.format(getContext().getString(StringIds.issuer), certificates.get(position).issuer));
        holder.periodView.setText(String.format(getContext().getString(StringIds.valid_period), certificates.get(position).validPeriod));

        // Rows match on the certificate id field, not on object identity. The icon is set to GONE
        // otherwise, so a recycled row never keeps a stale check.
        if (selectedCert != null && selectedCert.id == holder.certId)
        {
            holder.checkedIcon.setVisibility(View.VISIBLE);

            holder.checkedIcon.setColorFilter(tintColor);
        }
        else
            holder.checkedIcon.setVisibility(View.GONE);

        return row;
    }

    /**
     * certId is refreshed on every bind so it always matches the row's current certificate.
     */
    public static class CertificateHolder
    {
        public int certId;
        public TextView subjectView;
        public TextView issuerView;
        public TextView periodView;
        public ImageView checkedIcon;
    }
}
