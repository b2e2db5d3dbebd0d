/*
 * A worker thread that takes one entity through a status report and, when the entity's page is
 * flagged, fetches page.j, writes the result to a file and then hands the entity to h.deliver.
 * Every outcome is reported through ServiceInterface.a keyed by entity.c. The code c given to the
 * constructor is reported only on the paths that reach h.deliver, and fixed codes are reported on
 * the failure paths. On the stored-file path, page.n is written before delivery.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

final class i extends Thread {

    final h outer;
    final h entity;
    final Context b;
    final int c;

    /**
     * outer is passed to h.deliver as its first argument; c is the status reported when the entity
     * is delivered.
     */
    i(h outer, h entity, Context context, int code) {
        super();
        this.outer = outer;
        this.entity = entity;
        this.b = context;
        this.c = code;
    }

    @Override
    public final void run() {
        String response = null;
        String url = this.entity.page.j;
        String id = this.entity.c;
        // When l.a(url) returns false, nothing is fetched: 996 is reported and the thread ends.
        if (!l.a(url)) {
            ServiceInterface.a(this.entity.c, 996, this.b);
        } else
        if (!this.entity.page.i) {
            ServiceInterface.a(id, this.c, this.b);
            h.deliver(this.outer, this.entity, this.b);
        } else {
            boolean downloaded = false;
            // up to four download attempts
            int attempt = 0;
            // Each try passes the url, 5 and 5000L to n.a. The loop stops at the first result for
            // which n.a(String) is false, so n.a is called at most four times.
            while (attempt < 4) {
                response = cn.jpush.android.c.n.a(url, 5, 5000L);
                if (!cn.jpush.android.c.n.a(response)) {
                    downloaded = true;
                    break;
                }
                attempt++;
            }
            if (!downloaded) {
                ServiceInterface.a(id, 1014, this.b);
                ServiceInterface.a(id, 1021, cn.jpush.android.c.a.b(this.b, url), this.b);
                cn.jpush.android.c.r.b();
            } else {
                String baseUrl = url.substring(0, url.lastIndexOf("/") + 1);
                // A false result from d.a stops the flow before any file is written.
                boolean prepared = d.a(this.entity.page.k, this.b, baseUrl, id, this.entity.f());
                if (!prepared) {
                    cn.jpush.android.c.r.b();
                    ServiceInterface.a(id, 1014, this.b);
                } else {
                    String filePath;
                    if (this.entity.f()) {
                        filePath = cn.jpush.android.c.k.b(this.b, id) + id + z[1];
                    } else {
                        filePath = cn.jpush.android.c.k.a(this.b, id) + id;
                    }
                    // Only a true result from m.a sets page.n to z[0] followed by the path and
                    // delivers the entity.
                    if (cn.jpush.android.c.m.a(filePath, response, this.b)) {
                        this.entity.page.n = new StringBuilder(z[0]).append(filePath).toString();
                        ServiceInterface.a(id, this.c, this.b);
                        h.deliver(this.outer, this.entity, this.b);
                    } else {
                        ServiceInterface.a(id, 1014, this.b);
                    }
                }
            }
        }
    }

    private static final String z[];

    /**
     * Builds z once when the class loads: each character is XORed with a key chosen by its index
     * modulo 5, and the result is interned.
     */
    static
    {
        String encoded[] = new String[] { "", "" };
        String decoded[] = new String[2];
        for (int n = 0; n < encoded.length; n++)
        {
            char chars[] = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int key;
                switch (k % 5)
                {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 98;
                        break;
                }
                chars[k] = (char) (key ^ chars[k]);
            }
            decoded[n] = (new String(chars)).intern();
        }
        z = decoded;
    }
}
