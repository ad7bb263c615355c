import com.itextpdf.licensing.base.LicenseKey;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.info.LicenseInfo;
import com.itextpdf.licensing.base.reporting.LicenseKeyReportingConfigurer;

import java.io.File;

/**
 * What a product of the family does with this library: report locally, load its licence file and
 * show the loaded licences.
 * Usage: LicenseExample &lt;licence file&gt; &lt;report directory&gt;
 */
public class LicenseExample {
    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("Usage: LicenseExample <licence file> <report directory>");
            return;
        }
        LicenseKeyReportingConfigurer.useLocalReporting(args[1]);
        try {
            LicenseKey.loadLicenseFile(new File(args[0]));
            System.out.println("Licence file loaded: " + args[0]);
        } catch (LicenseKeyException | IllegalArgumentException e) {
            System.out.println("Licence file refused: " + e.getMessage());
        }
        System.out.println("Loaded licences: " + LicenseKey.getLoadedLicensesInfo().size());
        for (LicenseInfo info : LicenseKey.getLoadedLicensesInfo()) {
            System.out.println("  " + info.getProduct() + ", " + info.getType() + ", expires " + info.getExpirationDate()
                    + ", remaining events " + info.getEventsLimitInfo().getRemainingEvents());
        }
    }
}
