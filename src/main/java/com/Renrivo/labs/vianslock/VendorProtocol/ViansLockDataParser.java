/*
 * Turns raw lock replies into NELReceiveBean results. Most public handlers work the same way: they
 * decode the byte payload into a String, ask ViansLockDecryption.getErrorCodeByResultStr for an
 * error result and return it if there is one, then look for a success marker and build a bean with
 * code 251, returning null when neither is found. Simple commands share handleResponseData and
 * pass it different markers. Open-door, pairing, card-list, history and fingerprint replies pull
 * extra data out through the private helpers. List replies are split on colon delimiters, skip
 * segments up to a "#VTCQ" header, and log unparsable or invalid segments as warnings rather than
 * failing.
 */
package com.renrivo.labs.vianslock.VendorProtocol;

import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.labs.vianslock.VendorProtocol.Cryptography.ViansLockDecryption;
import com.renrivo.labs.vianslock.VendorProtocol.Models.FingerprintEntry;
import com.renrivo.labs.vianslock.VendorProtocol.Models.HistoryLogEntry;
import com.renrivo.labs.vianslock.VendorProtocol.Models.LogEntryType;
import com.renrivo.labs.vianslock.VendorProtocol.Models.NELKeyBean;
import com.renrivo.labs.vianslock.VendorProtocol.Models.NELReceiveBean;
import com.renrivo.labs.vianslock.VendorProtocol.Models.ViansRfidCard;
import com.renrivo.labs.vianslock.ViansLockUtil;
import com.renrivo.loggerInterface.LogData;

import java.util.ArrayList;
import java.util.List;

public class ViansLockDataParser {
    private static String TAG = "ViansLockDataParser";

    //    Single Open Lock request, no Pier -------------------------------------------------------------------------------------------------------------------------------------------------------->

    public static NELReceiveBean handleOpenDoorData(byte[] payload, String key) {
        NELReceiveBean nelReceiveBean;
        // new String(byte[]) decodes with the platform default charset, so the marker checks below
        // assume an ASCII-compatible reply.
        String dataStr = new String(payload);
        // The error lookup runs before the success check, so a reply that carries both an error
        // and "PSUCC" is reported as the error.
        NELReceiveBean errorNELReceiveBean = ViansLockDecryption.getErrorCodeByResultStr(dataStr);
        if (errorNELReceiveBean != null) {
            return errorNELReceiveBean;
        }

        if (dataStr.contains("PSUCC")) {
            nelReceiveBean = new NELReceiveBean();
            nelReceiveBean.setErrorCode(251);
            nelReceiveBean.setErrorMessage("OpenDoorSuccess");

            // Passing false and the caller's key selects open-door parsing. A null key bean still
            // leaves the bean marked unlocked with code 251; only the key details are missing.
            NELKeyBean tempKeyBean = ViansLockDecryption.resolveOpenDoorOrPierData(dataStr, false, key);
            if (tempKeyBean != null) {
                nelReceiveBean.setKeyBean(tempKeyBean);
                LogUtil.Companion.v(TAG, "tempKeyBean: " + tempKeyBean.toString());
            }
            nelReceiveBean.setUnlocked(true);
        } else {
            // A reply with neither an error nor "PSUCC" yields null rather than an error bean, so
            // callers must handle null separately from failure codes.
            return null;
        }
        return nelReceiveBean;
    }

//    Pier/Unlock/Set -------------------------------------------------------------------------------------------------------------------------------------------------------->

    public static NELReceiveBean handlePierData(byte[] payload, boolean pierMode) {
        NELReceiveBean nelReceiveBean;
        String dataStr = new String(payload);
        // An empty payload returns null before the error lookup, which differs from
        // handleOpenDoorData, where an empty reply reaches the error lookup.
        if (dataStr.length() == 0) {
            return null;
        }
        boolean containsMSucc = dataStr.contains("MSUCC");
        boolean containsUSucc = dataStr.contains("USUCC");
        NELReceiveBean errorNELReceiveBean = ViansLockDecryption.getErrorCodeByResultStr(dataStr);

        if (errorNELReceiveBean != null) {
            return errorNELReceiveBean;
        } else {
            // Either "MSUCC" or "USUCC" counts as success, and the same branch handles both.
            if (containsMSucc || containsUSucc) {
                if (pierMode) {
                    // In pier mode the key bean is resolved with true and no key. If it can't be
                    // resolved, the bean carries code 11 instead of success, so the reply had the
                    // marker but no usable data.
                    NELKeyBean tempKeyBean = ViansLockDecryption.resolveOpenDoorOrPierData(dataStr, true, null);
                    nelReceiveBean = new NELReceiveBean();
                    if (tempKeyBean != null) {
                        nelReceiveBean.setErrorCode(251);
                        nelReceiveBean.setErrorMessage("errorMessage_Success");
                        nelReceiveBean.setKeyBean(tempKeyBean);
                    } else {
                        nelReceiveBean.setErrorCode(11);
                        nelReceiveBean.setErrorMessage("errorMessage_PiarErrorResolveError");
                    }

                } else {
                    // Outside pier mode the marker alone is enough: the bean gets code 251 with no
                    // message and no key bean.
                    nelReceiveBean = new NELReceiveBean();
                    nelReceiveBean.setErrorCode(251);
                }
            } else {
                return null;
            }

            return nelReceiveBean;
        }
    }

//    Set/NfcCard/GetPairedCardList ----------------------------------------------------------------------------------------------------------------------------------------------------------->

    public static NELReceiveBean handleGetCardListData(byte[] payload) {
        NELReceiveBean nelReceiveBean;
        String dataStr = new String(payload);
        NELReceiveBean errorNELReceiveBean = ViansLockDecryption.getErrorCodeByResultStr(dataStr);
        if (errorNELReceiveBean != null) {
            return errorNELReceiveBean;
        } else {
            // Any "SUCC" substring is accepted here, so the card list is parsed from every reply
            // that carries that marker.
            if (dataStr.contains("SUCC")) {
                nelReceiveBean = new NELReceiveBean();
                nelReceiveBean.setErrorCode(251);
                nelReceiveBean.setErrorMessage("errorMessage_Success");
                nelReceiveBean.setViansRfidCardList(ViansLockDataParser.handleGetCardPairListData(dataStr));
            } else {
                return null;
            }

            return nelReceiveBean;
        }
    }

    //    Single OpenLogHistory request ---------------------------------------------------------------------------------------------------------------------------------------------------------->

    private static List<HistoryLogEntry> parseOpenLogHistory(String historyLog, int expectedAmountOfEntries) {
        // Returns null for an empty reply. It also returns null when the length suggests fewer
        // than expectedAmountOfEntries entries and the reply doesn't end in "SUCCO". For example,
        // a 73-character reply gives (73-17)/28 = 2, so with 3 expected and no "SUCCO" ending the
        // result is null.
        if (historyLog == null || historyLog.length() <= 0) {
            return null;
        } else if (getHistoryEntryCount(historyLog) < expectedAmountOfEntries && !historyLog.trim().endsWith("SUCCO")) {
            return null;
        }
        List<HistoryLogEntry> historyLogEntries = new ArrayList<>();
        List<String> failedParsedEntries = new ArrayList<>();
        List<String> invalidEntries = new ArrayList<>();

        // History segments are separated by four colons, while fingerprint and card lists use
        // three.
        String[] historyEntries = historyLog.split("::::");

        // entries are skipped until the "#VTCQ" header has been found
        int startCountdown = 0;

        for (String entry : historyEntries) {
            try {
                // startCountdown only moves from 0 to 1, acting as a flag. The "#VTCQ" segment
                // itself is consumed and never parsed as an entry. If no header appears, an empty,
                // non-null list is returned.
                if (startCountdown == 0) {
                    if (entry.startsWith("#VTCQ")) {
                        startCountdown++;
                    }
                } else {
                    {
                        // The "SUCCO" terminator segment is skipped wherever it appears, not just
                        // at the end.
                        if (entry.trim().equals("SUCCO")) {
                            continue;
                        }
                        HistoryLogEntry log = new HistoryLogEntry(entry);

                        if (log.isValid()) {
                            historyLogEntries.add(log);
                        }

                        // Prefix-type entries are exempt from the invalid check. Any other entry
                        // with a bad timestamp or Unknown type is recorded for the warning, and it
                        // is still added above if isValid accepted it.
                        if (log.getEntryType() != LogEntryType.Prefix.getNum()) {
                            if (!log.hasValidTimestamp() || log.getEntryType() == LogEntryType.Unknown.getNum()) {
                                invalidEntries.add(entry);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Catching per entry keeps one malformed segment from dropping the whole list; the
                // segment is only reported in the warning.
                failedParsedEntries.add(entry);
            }
        }
        if (failedParsedEntries.size() > 0 || invalidEntries.size() > 0) {
            LogData logData = new LogData();
            logData.add("failedParsedEntries", failedParsedEntries);
            logData.add("invalidEntries", invalidEntries);
            LogUtil.Companion.w(TAG, "failed to parse some historyLogEntries", logData);
        }

        return historyLogEntries;
    }

//    Single GetFingerPrintList request ---------------------------------------------------------------------------------------------------------------------------------------------------------->

    private static List<FingerprintEntry> parseFingerprintEntryList(String fingerprintEntryDataString) {
        List<FingerprintEntry> fingerprintEntries = null;

        if (fingerprintEntryDataString != null && fingerprintEntryDataString.length() > 0) {
            String[] fingerprintEntryStrList = fingerprintEntryDataString.split(":::");
            if (fingerprintEntryStrList.length <= 0) {
                return null;
            } else {
                // The last segment must contain "SUCC", otherwise the list is treated as
                // incomplete and null is returned.
                if (!fingerprintEntryStrList[fingerprintEntryStrList.length - 1].contains("SUCC")) {
                    return null;
                }
            }

            fingerprintEntries = new ArrayList<>();
            List<String> failedParsedEntries = new ArrayList<>();
            List<String> invalidEntries = new ArrayList<>();
            // entries are skipped until the "#VTCQ" header has been found
            int startCountdown = 0;
            for (int i = 0; i < fingerprintEntryStrList.length; i++) {
                String fingerprintEntryString = fingerprintEntryStrList[i];
                try {
                    if (startCountdown == 0) {
                        if (fingerprintEntryString.startsWith("#VTCQ")) {
                            startCountdown++;
                        }
                    } else {

                        // "SUCC" is only skipped when it sits in the final segment; earlier
                        // segments containing it are parsed as entries.
                        if (i == (fingerprintEntryStrList.length - 1) && fingerprintEntryString.trim().contains("SUCC")) {
                            continue;
                        }
                        FingerprintEntry fingerPrintEntry = new FingerprintEntry(fingerprintEntryString);


                        if (fingerPrintEntry.isValid()) {
                            fingerprintEntries.add(fingerPrintEntry);
                        } else {
                            // Unlike history parsing, an invalid fingerprint entry is never added
                            // to the result and is always listed for the warning.
                            invalidEntries.add(fingerprintEntryString);
                        }
                    }
                } catch (Exception e) {
                    failedParsedEntries.add(fingerprintEntryString);
                }
            }
            if (failedParsedEntries.size() > 0 || invalidEntries.size() > 0) {
                LogData logData = new LogData();
                logData.add("failedParsedEntries", failedParsedEntries);
                logData.add("invalidEntries", invalidEntries);
                LogUtil.Companion.w(TAG, "failed to parse some fingerprintEntries", logData);
            }
        }
        return fingerprintEntries;
    }

    private static int getHistoryEntryCount(String result) {
        // Estimates the entry count from the reply length using integer division, which truncates
        // toward zero. For example, a 129-character reply gives (129-17)/28 = 4, and any length
        // under 45 gives 0.
        return (result.length() - 17) / 28;
    }

    private static List<ViansRfidCard> handleGetCardPairListData(String dataStr) {
        // Every three-colon segment is tested. Only those accepted by isCardItem, at least 32
        // characters long and ending in "####", become cards.
        String[] cardDataStrList = dataStr.split(":::");
        List<ViansRfidCard> cardPairs = new ArrayList<ViansRfidCard>();
        if (cardDataStrList.length <= 0) {
            return cardPairs;
        }
        for (int index = 0; index < cardDataStrList.length; index++) {
            String cardItem = cardDataStrList[index];
            if (isCardItem(cardItem)) {
                if (cardItem.length() >= 32 && cardItem.endsWith("####")) {
                    // Fields are read backwards from the end of the segment after dropping "####".
                    // For a 36-character item, cardItemSub has 32 characters: position is [18,20),
                    // type is [20,22), name is [22,32) with "#" padding removed, and id is [8,24)
                    // of the full item.
                    String cardItemSub = cardItem.substring(0, cardItem.length() - 4);
                    if (cardItemSub.length() > 15) {
                        String position = cardItemSub.substring(cardItemSub.length() - 14, cardItemSub.length() - 14 + 2);
                        String type = cardItemSub.substring(cardItemSub.length() - 12, cardItemSub.length() - 12 + 2);
                        // Math.min keeps the name's end index within the string, although with the
                        // start at length minus 10 the end always equals the length.
                        String name = cardItemSub.substring(cardItemSub.length() - 10, Math.min(cardItemSub.length() - 10 + 10, cardItemSub.length()));
                        String id = cardItem.substring(8, 8 + 16);
                        name = name.replace("#", "");
                        cardPairs.add(new ViansRfidCard(type, id, name, position));
                    }
                }
            }
        }
        return cardPairs;
    }

    private static boolean isCardItem(String cardItem) {
        if (!cardItem.endsWith("####")) {
            return false;
        }
        String cardItemSub = cardItem.substring(0, cardItem.length() - 4);
        // At least 24 characters must remain after "####", since both checks below index 22 and 24
        // characters back from the end.
        if (cardItemSub.length() <= 23) {
            return false;
        }
        // Two parts must not be all zeros: the two characters starting 22 from the end, and
        // everything before the last 24 characters. A 24-character remainder leaves that prefix
        // empty, so it is rejected.
        String substring = cardItemSub.substring(cardItemSub.length() - 22, cardItemSub.length() - 22 + 2).replace("0", "");
        String substring2 = cardItemSub.substring(0, cardItemSub.length() - 24).replace("0", "");
        if (substring.length() > 0 && substring2.length() > 0) {
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------->
    // --> Read Only

    public static NELReceiveBean handleGetReSetoData(byte[] payload) {
        // All these thin handlers only differ in the success marker they pass. "SUCC" also matches
        // longer markers such as "NFCSETSUCC", so the generic ones accept any success reply.
        return handleResponseData(payload, "SUCC");
    }

    // --> Cardpair

    public static NELReceiveBean handleStartCardPairData(byte[] payload) {
        return handleResponseData(payload, "0NFCPAIRSUCC");
    }

    // -> Remove Card(s) ---------------------------------------------------------

    public static NELReceiveBean handleRemoveAllCardsResponse(byte[] payload) {
        return handleResponseData(payload, "SUCC");
    }

    public static NELReceiveBean handleUpdateByGetPairedCardListResponse(byte[] payload) {
        // Delegates to the card-list parser, so updating after a paired-card query yields the same
        // bean, with its card list filled in.
        return handleGetCardListData(payload);
    }

    // -> Update card name resolved ---------------------------------------------------------

    public static NELReceiveBean handleUpdateCardNameResponse(byte[] payload) {
        return handleResponseData(payload, "NFCSETSUCC");
    }

    public static NELReceiveBean handleRemoveSingleCardResponse(byte[] payload) {
        return handleResponseData(payload, "SUCC");
    }

    public static NELReceiveBean handleSaveFingerprintData(byte[] payload) {
        String dataStr = new String(payload);
        // Counts "SUCC" occurrences before any error lookup, so a reply with at least one marker
        // is treated as learning started even if it also carries an error.
        int occurenceCount = ViansLockUtil.getOccurenceCount(dataStr, "SUCC");

        if (occurenceCount > 0) {
            NELReceiveBean nelReceiveBean = new NELReceiveBean();
            // The first marker signals that learning started, and each extra one is a learned
            // fingerprint. For example, 3 occurrences give a learned count of 2.
            if (occurenceCount > 1) {
                nelReceiveBean.setLearnedFingerprintCount(occurenceCount - 1);
            } else {
                nelReceiveBean.setLearnedFingerprintCount(0);
            }
            nelReceiveBean.setFingerprintLearningStarted(true);
            nelReceiveBean.setErrorCode(251);
            return nelReceiveBean;
        } else {
            // With no "SUCC" present, this fallback can only return an error bean or null.
            return handleResponseData(payload, "SUCC");
        }
    }

    public static NELReceiveBean handleDeleteAllFingerprintData(byte[] payload) {
        return handleResponseData(payload, "SUCC");
    }

    public static NELReceiveBean handleDeleteSingleFingerprintData(byte[] payload) {
        return handleResponseData(payload, "SUCC");
    }

    public static NELReceiveBean handleUpdateFingerprintName(byte[] payload) {
        return handleResponseData(payload, "FPSETSUCC");
    }

    public static NELReceiveBean handleGetOpenLogHistoryResponse(byte[] payload, int length) {
        String dataStr = new String(payload);

        NELReceiveBean errorNELReceiveBean = ViansLockDecryption.getErrorCodeByResultStr(dataStr);
        if (errorNELReceiveBean != null) {
            return errorNELReceiveBean;
        }

        // The expected count comes from the caller's length argument and decides whether a short
        // reply without "SUCCO" is rejected as null.
        List<HistoryLogEntry> historyLogEntries = parseOpenLogHistory(dataStr, length);
        if (historyLogEntries != null) {
            NELReceiveBean nelReceiveBean = new NELReceiveBean();
            nelReceiveBean.setHistoryLogEntries(historyLogEntries);
            nelReceiveBean.setErrorCode(251);
            return nelReceiveBean;
        }
        return null;
    }

    public static NELReceiveBean handleGetFingerprintListResponse(byte[] payload) {
        String dataStr = new String(payload);

        NELReceiveBean errorNELReceiveBean = ViansLockDecryption.getErrorCodeByResultStr(dataStr);
        if (errorNELReceiveBean != null) {
            return errorNELReceiveBean;
        }

        List<FingerprintEntry> fingerprintEntries = parseFingerprintEntryList(dataStr);
        // A null list means an empty or unterminated reply, and null is passed on. An empty list
        // still counts as success.
        if (fingerprintEntries != null) {
            NELReceiveBean nelReceiveBean = new NELReceiveBean();
            nelReceiveBean.setFingerprintList(fingerprintEntries);
            nelReceiveBean.setErrorCode(251);
            return nelReceiveBean;
        }
        return null;
    }

    // helper ----------------------------------------------------------------------------------------------------------------

    public static NELReceiveBean handleResponseData(byte[] payload, String successMessage) {
        NELReceiveBean nelReceiveBean;
        String dataStr = new String(payload);
        // Empty payloads return null before the error lookup. Otherwise an error bean takes
        // precedence, and a missing success marker also yields null.
        if (dataStr.length() == 0) {
            return null;
        }
        NELReceiveBean errorNELReceiveBean = ViansLockDecryption.getErrorCodeByResultStr(dataStr);

        if (errorNELReceiveBean != null) {
            return errorNELReceiveBean;
        } else {
            // A plain substring match, so the marker may appear anywhere in the reply.
            if (dataStr.contains(successMessage)) {
                nelReceiveBean = new NELReceiveBean();
                nelReceiveBean.setErrorCode(251);
            } else {
                return null;
            }
            return nelReceiveBean;
        }
    }
}
