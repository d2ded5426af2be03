/*
 * Mutable holder for license data, filled through setters and read through getters. Nothing here
 * checks or derives values except the production test. Numeric fields start at -1 and strings at
 * an empty string, so a fresh instance reads as invalid and unset. The string setters turn null
 * into an empty string, or into a placeholder name for the edition, so getters never return null.
 * The about dialog reads the serial number and days left from the instance the application
 * returns.
 */
package com.dorvilix.miner;

public class MinerLicenseInfo
{
    /**
     * This is the only product code defined here, and getProductCode returns -1 until it is set.
     */
    public static final int INSIGHTFUL_MINER_PRODUCT_CODE = 0;

    /**
     * Edition codes come in pairs: each even code is a standard edition, and the odd code after it
     * is its production variant, which isProductionEdition tests.
     */
    public static final int DESKTOPLOCALLICENSING_EDITION_TYPE_CODE = 0;
    public static final int DESKTOPLOCALLICENSINGPRODUCTION_EDITION_TYPE_CODE = 1;

    public static final int DESKTOPCENTRALLICENSING_EDITION_TYPE_CODE = 2;
    public static final int DESKTOPCENTRALLICENSINGPRODUCTION_EDITION_TYPE_CODE = 3;

    public static final int WINDOWSSERVER_EDITION_TYPE_CODE = 4;
    public static final int WINDOWSSERVERPRODUCTION_EDITION_TYPE_CODE = 5;

    public static final int SOLARISSERVER_EDITION_TYPE_CODE = 6;
    public static final int SOLARISSERVERPRODUCTION_EDITION_TYPE_CODE = 7;

    // Private data to store the license code information
    // Indicates license validity status 
    private boolean m_validLicense = false;
    // Indicates Product Code (see constants above)
    private int m_productCode = -1;
    // Indicates License Type (see constants above)
    private int m_licenseType = -1;
    // The licensed CPU count
    private int m_cpuCount = -1;
    // The licensed User count
    private int m_userCount = -1;
    // The licensing period
    private int m_licensePeriod = -1;
    // Server code; -1 means unspecified.
    private long m_serverCode = -1;
    // Days left until the expiration date
    private long m_daysLeft = -1;

    /**
     * User name and company start empty, and their setters keep them non-null.
     */
    private String m_userName = "";
    private String m_userCompany = "";
    // Serial number for valid license
    private String m_serialNumber = "";
    // Product edition name
    private String m_editionName = "";

    // Accessors
    public boolean isValidLicense()
    {
        return m_validLicense;
    }

    // --------------------------------------------------------------------------
    public void setValidLicense(boolean bValid)
    {
        // The flag is only stored; nothing in this class sets it from the other fields, so it
        // stays false until a caller sets it.
        m_validLicense = bValid;
    }

    // --------------------------------------------------------------------------
    public int getProductCode()
    {
        return m_productCode;
    }

    // --------------------------------------------------------------------------
    public void setProductCode(int code)
    {
        m_productCode = code;
    }

    // --------------------------------------------------------------------------
    public int getLicenseType()
    {
        return m_licenseType;
    }

    // --------------------------------------------------------------------------
    public void setLicenseType(int type)
    {
        // There is no range check, so any int is stored, and isProductionEdition treats unknown
        // codes as non-production.
        m_licenseType = type;
    }

    // --------------------------------------------------------------------------
    public int getCpuCount()
    {
        return m_cpuCount;
    }

    // --------------------------------------------------------------------------
    public void setCpuCount(int count)
    {
        // The count is stored as given, and -1 still means it was never set.
        m_cpuCount = count;
    }

    // --------------------------------------------------------------------------
    public int getUserCount()
    {
        return m_userCount;
    }

    // --------------------------------------------------------------------------
    public void setUserCount(int count)
    {
        m_userCount = count;
    }

    // --------------------------------------------------------------------------
    public int getLicensePeriod()
    {
        return m_licensePeriod;
    }

    // --------------------------------------------------------------------------
    public void setLicensePeriod(int period)
    {
        m_licensePeriod = period;
    }

    // --------------------------------------------------------------------------
    public long getServerCode()
    {
        return m_serverCode;
    }

    // --------------------------------------------------------------------------
    public void setServerCode(long code)
    {
        m_serverCode = code;
    }

    // --------------------------------------------------------------------------
    public long getDaysLeft()
    {
        // Returns -1 until set; the about text shows an expiry only when this value is above zero.
        return m_daysLeft;
    }

    // --------------------------------------------------------------------------
    public void setDaysLeft(long days)
    {
        // Any value is stored as given; for example, 0 or a negative count makes the about text
        // show "[licensed]" rather than an expiry.
        m_daysLeft = days;
    }

    // --------------------------------------------------------------------------
    public String getUserName()
    {
        return m_userName;
    }

    // --------------------------------------------------------------------------
    public void setUserName(String name)
    {
        // Null becomes an empty string, so the getter never returns null.
        m_userName = (name == null) ? "" : name; 
    }

    // --------------------------------------------------------------------------
    public String getUserCompany()
    {
        return m_userCompany;
    }

    // --------------------------------------------------------------------------
    public void setUserCompany(String company)
    {
        m_userCompany = (company == null) ? "" : company; 
    }

    // --------------------------------------------------------------------------
    public String getSerialNumber()
    {
        return m_serialNumber;
    }

    // --------------------------------------------------------------------------
    public void setSerialNumber(String serialNumber)
    {
        m_serialNumber = (serialNumber == null) ? "" : serialNumber;
    }

    // --------------------------------------------------------------------------
    public String getEditionName()
    {
        return m_editionName;
    }

    // --------------------------------------------------------------------------
    public void setEditionName(String editionName)
    {
        // Unlike the other string setters, null maps to a visible placeholder instead of an empty
        // string.
        m_editionName = (editionName == null) ? "<unknown product edition>" : editionName;
    }

    // --------------------------------------------------------------------------
    public boolean isProductionEdition()
    {
        boolean flag = false;
        // The four production codes 1, 3, 5 and 7 give true; every other value, including the
        // unset -1 and any code outside the constants, gives false.
        switch (m_licenseType)
        {
        case DESKTOPLOCALLICENSINGPRODUCTION_EDITION_TYPE_CODE:
        case DESKTOPCENTRALLICENSINGPRODUCTION_EDITION_TYPE_CODE:
        case WINDOWSSERVERPRODUCTION_EDITION_TYPE_CODE:
        case SOLARISSERVERPRODUCTION_EDITION_TYPE_CODE:
            flag = true;
            break;
        default:
            flag = false;
            break;
        }

        // This writes a line to standard output on every call, so repeated checks print repeated
        // lines.
        System.out.println("Production Mode = " + flag + ", m_licenseType = " + m_licenseType);

        return flag;
    }

}
