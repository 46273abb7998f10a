// Part of the stand-in back end (see StandInServer): its own small time-stamping authority. It makes real
// RFC 3161 timestamp tokens (BouncyCastle) over the hashes the app sends, signed with a key and a self-signed
// certificate made when the server starts, and checks tokens against a file's bytes and against its certificate.
package standin.server;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public final class Tsa {

    private final PrivateKey key;
    private final X509CertificateHolder certificate;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    Tsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=Stand-in TSA, O=stand-in back end");
            Date from = new Date(System.currentTimeMillis() - 86_400_000L);
            Date to = new Date(System.currentTimeMillis() + 3650L * 86_400_000L);
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, from, to, name,
                    pair.getPublic());
            builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            certificate = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()));
            key = pair.getPrivate();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The OID of a hash algorithm as the app names it ("SHA256", "SHA1", "SM3" is not offered). */
    static ASN1ObjectIdentifier algorithm(String name) {
        String n = name == null ? "SHA256" : name.toUpperCase().replace("-", "");
        switch (n) {
            case "SHA1":
                return OIWObjectIdentifiers.idSHA1;
            case "SHA512":
                return NISTObjectIdentifiers.id_sha512;
            default:
                return NISTObjectIdentifiers.id_sha256;
        }
    }

    static String javaName(ASN1ObjectIdentifier oid) {
        if (OIWObjectIdentifiers.idSHA1.equals(oid)) {
            return "SHA-1";
        }
        return NISTObjectIdentifiers.id_sha512.equals(oid) ? "SHA-512" : "SHA-256";
    }

    /** A DER-encoded RFC 3161 timestamp token over the given hash, made now. */
    public byte[] stamp(byte[] hash, String hashAlgorithm) {
        try {
            TimeStampTokenGenerator generator = new TimeStampTokenGenerator(
                    new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, certificate(certificate)),
                    new JcaDigestCalculatorProviderBuilder().build().get(
                            new org.bouncycastle.asn1.x509.AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                    new ASN1ObjectIdentifier("1.2.3.4.1"));
            generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate(certificate))));
            TimeStampToken token = generator.generate(
                    new org.bouncycastle.tsp.TimeStampRequestGenerator().generate(algorithm(hashAlgorithm), hash),
                    BigInteger.valueOf(serial.incrementAndGet()), new Date());
            return token.getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The token read from its DER bytes; null when they are no token. */
    public static TimeStampToken read(byte[] der) {
        try {
            return new TimeStampToken(new org.bouncycastle.cms.CMSSignedData(der));
        } catch (Exception e) {
            return null;
        }
    }

    /** Why the token does not stand for these file bytes under this TSA, or null when it does. */
    public String check(byte[] der, byte[] file) {
        return check(der, file, null);
    }

    /** Why the token does not stand for a file with this hash (under the token's algorithm), or null when it does. */
    public String checkDigest(byte[] der, byte[] digest) {
        return check(der, null, digest);
    }

    private String check(byte[] der, byte[] file, byte[] digest) {
        TimeStampToken token = read(der);
        if (token == null) {
            return "时间戳文件格式错误";
        }
        try {
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(certificate(certificate)));
        } catch (Exception e) {
            return "时间戳签名验证失败";
        }
        try {
            ASN1ObjectIdentifier oid = token.getTimeStampInfo().getMessageImprintAlgOID();
            if (digest == null) {
                digest = MessageDigest.getInstance(javaName(oid)).digest(file);
            }
            if (!Arrays.equals(digest, token.getTimeStampInfo().getMessageImprintDigest())) {
                return "文件与时间戳不匹配，文件可能已被篡改";
            }
        } catch (Exception e) {
            return "时间戳验证失败";
        }
        return null;
    }

    /** As check, for a client that sends the file's hash and not its bytes (the legacy j/verify). */
    public String checkHash(byte[] der, byte[] hash) {
        TimeStampToken token = read(der);
        if (token == null) {
            return "时间戳文件格式错误";
        }
        try {
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(certificate(certificate)));
        } catch (Exception e) {
            return "时间戳签名验证失败";
        }
        return Arrays.equals(hash, token.getTimeStampInfo().getMessageImprintDigest()) ? null : "文件与时间戳不匹配，文件可能已被篡改";
    }

    /** The time the token was made, or null. */
    public static Date time(byte[] der) {
        TimeStampToken token = read(der);
        return token == null ? null : token.getTimeStampInfo().getGenTime();
    }

    private static X509Certificate certificate(X509CertificateHolder holder) throws Exception {
        return new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(holder);
    }
}
