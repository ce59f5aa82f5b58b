/*
 * Maps numeric DNS record-type codes to constants; getType scans linearly and returns OTHER for
 * unlisted codes, and for 0.
 */
package com.mideto;

public enum DnsType
{
    A(1),
    NS(2),
    CNAME(5),
    PTR(12),
    MX(15),
    TXT(16),
    AAAA(28),
    SVR(33),
    ANY(255),
    OTHER(0);

    public int qtype;
    DnsType(int qtype)
    {
        this.qtype = qtype;
    }

    public static DnsType getType(int qtype)
    {
        for (DnsType elem : values()) {
            if (elem.qtype == qtype) {
                return elem;
            }
        }
        return OTHER;
    }
}
