/*
 * Wraps an already-built segment tree in an EDI interchange envelope, taking the envelope values
 * from BelugaDefinitionJsonSettings. addEnvelope is the only public entry point: it picks EDIFACT
 * when settings.edifactEnvelop is set and X12 otherwise. Each handler first rejects input that
 * already carries envelope segments, then builds the new header and trailer XmlElements, renumbers
 * the existing children and fills their message header and trailer fields. Positions are kept in
 * both iPositionSeqInGroup and iRealPositionInSegment, and every node added gets fatherInstance
 * set to its parent. getFormatValue resolves date macros against one Date taken per handler call,
 * so all stamped fields of one envelope share a timestamp.
 */
package cs.b2b.beluga.common.edi;

import cs.b2b.beluga.ValidationException;
import cs.b2b.beluga.common.datahandle.DataUtil;
import cs.b2b.beluga.common.filereader.XmlElement;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BelugaDefinitionUtil {


    /**
     * Tag names of the X12 and EDIFACT envelope and message header/trailer segments. The ArrayList
     * wrapper makes the list modifiable, unlike the fixed-size list that Arrays.asList returns,
     * and as a public static field any change is seen by every user.
     */
    public static final List<String> listHeaderFields = new ArrayList<String>(Arrays.asList(
            // x12
            "ST", "SE", "GE", "GS", "ISA", "IEA",
            // edifact
            "UNA", "UNB", "UNG", "UNE", "UNH", "UNT"
            , "UNZ"));

    /**
     * Adds the envelope in place by mutating xe.list; a null tree, null child list or null
     * settings leaves xe untouched and raises no error. When both edifactEnvelop and x12Envelop
     * are set, only the EDIFACT envelope is applied, and when neither is set nothing happens.
     */
    public void addEnvelope(XmlElement xe, BelugaDefinitionJsonSettings settings) throws Exception {
        if (xe == null || xe.list == null || settings == null) {
            return;
        }

        if (settings.edifactEnvelop != null) {
            handleEdifactHeader(xe, settings);
        } else if (settings.x12Envelop != null) {
            handleX12Header(xe, settings);
        }

    }

    private void handleEdifactHeader(XmlElement xe, BelugaDefinitionJsonSettings settings) throws Exception {

        // Rejects any top-level child that is already an EDIFACT interchange or group header or
        // trailer, so the envelope built below is never doubled. Null children are skipped, but
        // non-null children need a non-null tag because tag.equals is called on them. UNH and UNT
        // are not rejected here because they sit a level lower and are filled in further down.
        Iterator<XmlElement> iter = xe.list
                .listIterator();
        XmlElement _xe = null;
        while (iter.hasNext()) {
            _xe = iter.next();
            if (_xe != null && (_xe.tag.equals("UNA") || _xe.tag.equals("UNB") || _xe.tag.equals("UNG")
                    || _xe.tag.equals("UNE") || _xe.tag.equals("UNZ"))) {
                throw new ValidationException("Find unexpected UNA/UNB/UNG/UNE/UNZ segment, please remove it and use BelugaOcean for EDI header handling. ");
            }
        }

        // One Date serves every getFormatValue call of this envelope, so the UNB date and time
        // fields come from the same moment.
        Date date = new Date();

        // unz is allocated here but only filled and attached when settings.edifactEnvelop.unz is
        // set; unb likewise is only inserted when the unb block exists.
        XmlElement unb = new XmlElement();
        XmlElement unz = new XmlElement();

        // With a UNB block, the value 1 reserves the first position for UNB. Every existing child
        // is shifted by it below, so a segment at position 1 moves to 2.
        int pos = 0;

        if (settings.edifactEnvelop.unb != null) pos += 1;
        unb.list = new ArrayList<XmlElement>();
        unb.uifTagName = "UNB";
        unb.tagXMLNodeName = "UNB";
        unb.tag = "UNB";
        // Depth 2 marks a segment directly under xe; its composites use 3 and their components 4,
        // matching the nesting built below.
        unb.idepth = 2;
        unb.iPositionSeqInGroup = pos;
        unb.iRealPositionInSegment = pos;

        // unbcount numbers UNB's direct children in the order they are added, so an omitted
        // optional block leaves no gap: with only s001_01 and s004_04 present, S001_01 gets 1,
        // S004_04 gets 2 and E0020_05 gets 3.
        int unbcount = 0;
        if (settings.edifactEnvelop.unb != null) {
            if (settings.edifactEnvelop.unb.s001_01 != null) {
                unbcount++;
                XmlElement unbS001 = new XmlElement();
                unbS001.idepth = 3;
                unbS001.iPositionSeqInGroup = unbcount;
                unbS001.iRealPositionInSegment = unbcount;
                unbS001.tag = "S001_01";
                unbS001.list = new ArrayList<XmlElement>();

                // Both S001_01 components are always written, even with null values, because only
                // the block itself is checked for null.
                XmlElement e01 = new XmlElement();
                e01.idepth = 4;
                e01.iPositionSeqInGroup = 1;
                e01.iRealPositionInSegment = 1;
                e01.tag = "E0001_01";
                e01.val = settings.edifactEnvelop.unb.s001_01.E0001_01;
                e01.fatherInstance = unbS001;
                unbS001.list.add(e01);

                XmlElement e02 = new XmlElement();
                e02.idepth = 4;
                e02.iPositionSeqInGroup = 2;
                e02.iRealPositionInSegment = 2;
                e02.tag = "E0002_02";
                e02.val = settings.edifactEnvelop.unb.s001_01.E0002_02;
                e02.fatherInstance = unbS001;
                unbS001.list.add(e02);

                unbS001.fatherInstance = unb;
                unb.list.add(unbS001);
            }

            if (settings.edifactEnvelop.unb.s002_02 != null) {
                unbcount++;
                XmlElement unbS002 = new XmlElement();
                unbS002.idepth = 3;
                unbS002.iPositionSeqInGroup = unbcount;
                unbS002.iRealPositionInSegment = unbcount;
                unbS002.tag = "S002_02";
                unbS002.list = new ArrayList<XmlElement>();

                XmlElement e01 = new XmlElement();
                e01.idepth = 4;
                e01.iPositionSeqInGroup = 1;
                e01.iRealPositionInSegment = 1;
                e01.tag = "E0004_01";
                e01.val = settings.edifactEnvelop.unb.s002_02.E0004_01;
                e01.fatherInstance = unbS002;
                unbS002.list.add(e01);

                // iposition keeps the optional components packed: when DataUtil.isNotEmpty rejects
                // E0007_02, E0008_03 takes position 2 instead of 3.
                int iposition = 2;
                if (DataUtil.isNotEmpty(settings.edifactEnvelop.unb.s002_02.E0007_02)) {
                    XmlElement e02 = new XmlElement();
                    e02.idepth = 4;
                    e02.iPositionSeqInGroup = iposition;
                    e02.iRealPositionInSegment = iposition;
                    e02.tag = "E0007_02";
                    e02.val = settings.edifactEnvelop.unb.s002_02.E0007_02;
                    e02.fatherInstance = unbS002;
                    unbS002.list.add(e02);
                    iposition++;
                }
                if (DataUtil.isNotEmpty(settings.edifactEnvelop.unb.s002_02.E0008_03)) {
                    XmlElement e03 = new XmlElement();
                    e03.idepth = 4;
                    e03.iPositionSeqInGroup = iposition;
                    e03.iRealPositionInSegment = iposition;
                    e03.tag = "E0008_03";
                    e03.val = settings.edifactEnvelop.unb.s002_02.E0008_03;
                    e03.fatherInstance = unbS002;
                    unbS002.list.add(e03);
                }

                unbS002.fatherInstance = unb;
                unb.list.add(unbS002);
            }

            if (settings.edifactEnvelop.unb.s003_03 != null) {
                unbcount++;
                XmlElement unbS003 = new XmlElement();
                unbS003.idepth = 3;
                unbS003.iPositionSeqInGroup = unbcount;
                unbS003.iRealPositionInSegment = unbcount;
                unbS003.tag = "S003_03";
                unbS003.list = new ArrayList<XmlElement>();

                XmlElement e01 = new XmlElement();
                e01.idepth = 4;
                e01.iPositionSeqInGroup = 1;
                e01.iRealPositionInSegment = 1;
                e01.tag = "E0010_01";
                e01.val = settings.edifactEnvelop.unb.s003_03.E0010_01;
                e01.fatherInstance = unbS003;
                unbS003.list.add(e01);

                // Same packing as in S002_02: E0014_03 lands at 2 when E0007_02 is skipped and at
                // 3 otherwise.
                int iposition = 2;
                if (DataUtil.isNotEmpty(settings.edifactEnvelop.unb.s003_03.E0007_02)) {
                    XmlElement e02 = new XmlElement();
                    e02.idepth = 4;
                    e02.iPositionSeqInGroup = iposition;
                    e02.iRealPositionInSegment = iposition;
                    e02.tag = "E0007_02";
                    e02.val = settings.edifactEnvelop.unb.s003_03.E0007_02;
                    e02.fatherInstance = unbS003;
                    unbS003.list.add(e02);
                    iposition++;
                }
                if (DataUtil.isNotEmpty(settings.edifactEnvelop.unb.s003_03.E0014_03)) {
                    XmlElement e03 = new XmlElement();
                    e03.idepth = 4;
                    e03.iPositionSeqInGroup = iposition;
                    e03.iRealPositionInSegment = iposition;
                    e03.tag = "E0014_03";
                    e03.val = settings.edifactEnvelop.unb.s003_03.E0014_03;
                    e03.fatherInstance = unbS003;
                    unbS003.list.add(e03);
                }
                unbS003.fatherInstance = unb;
                unb.list.add(unbS003);
            }

            if (settings.edifactEnvelop.unb.s004_04 != null) {
                unbcount++;
                XmlElement unbS004 = new XmlElement();
                unbS004.idepth = 3;
                unbS004.iPositionSeqInGroup = unbcount;
                unbS004.iRealPositionInSegment = unbcount;
                unbS004.tag = "S004_04";
                unbS004.list = new ArrayList<XmlElement>();

                XmlElement e01 = new XmlElement();
                e01.idepth = 4;
                e01.iPositionSeqInGroup = 1;
                e01.iRealPositionInSegment = 1;
                e01.tag = "E0017_01";
                // Date and time components go through getFormatValue, so a macro value becomes the
                // formatted current date or time and a null or empty value becomes an empty
                // string.
                e01.val = getFormatValue(settings.edifactEnvelop.unb.s004_04.E0017_01, date);
                e01.fatherInstance = unbS004;
                unbS004.list.add(e01);

                XmlElement e02 = new XmlElement();
                e02.idepth = 4;
                e02.iPositionSeqInGroup = 2;
                e02.iRealPositionInSegment = 2;
                e02.tag = "E0019_02";
                e02.val = getFormatValue(settings.edifactEnvelop.unb.s004_04.E0019_02, date);
                e02.fatherInstance = unbS004;
                unbS004.list.add(e02);

                unbS004.fatherInstance = unb;
                unb.list.add(unbS004);
            }

            // E0020_05 is added whenever a UNB block exists, whatever its value, so its position
            // is the number of composites before it plus one.
            unbcount++;
            XmlElement e0020_05 = new XmlElement();
            e0020_05.idepth = 3;
            e0020_05.iPositionSeqInGroup = unbcount;
            e0020_05.iRealPositionInSegment = unbcount;
            e0020_05.tag = "E0020_05";
            e0020_05.val = settings.edifactEnvelop.unb.e0020_05;
            e0020_05.fatherInstance = unb;
            unb.list.add(e0020_05);

            if (settings.edifactEnvelop.unb.s005_06 != null) {
                // S005_06 is added only when at least one of its two components is non-null;
                // E0022_01 is then written even if null, while E0025_02 is written only when
                // DataUtil.isNotEmpty accepts it.
                if (settings.edifactEnvelop.unb.s005_06.E0022_01 != null ||
                        settings.edifactEnvelop.unb.s005_06.E0025_02 != null) {
                    unbcount++;
                    XmlElement unbS005 = new XmlElement();
                    unbS005.idepth = 3;
                    unbS005.iPositionSeqInGroup = unbcount;
                    unbS005.iRealPositionInSegment = unbcount;
                    unbS005.tag = "S005_06";
                    unbS005.list = new ArrayList<XmlElement>();

                    XmlElement e01 = new XmlElement();
                    e01.idepth = 4;
                    e01.iPositionSeqInGroup = 1;
                    e01.iRealPositionInSegment = 1;
                    e01.tag = "E0022_01";
                    e01.val = settings.edifactEnvelop.unb.s005_06.E0022_01;
                    e01.fatherInstance = unbS005;
                    unbS005.list.add(e01);

                    if (DataUtil.isNotEmpty(settings.edifactEnvelop.unb.s005_06.E0025_02)) {
                        XmlElement e02 = new XmlElement();
                        e02.idepth = 4;
                        e02.iPositionSeqInGroup = 2;
                        e02.iRealPositionInSegment = 2;
                        e02.tag = "E0025_02";
                        e02.val = settings.edifactEnvelop.unb.s005_06.E0025_02;
                        e02.fatherInstance = unbS005;
                        unbS005.list.add(e02);
                    }

                    unbS005.fatherInstance = unb;
                    unb.list.add(unbS005);
                }
            }

            // Each remaining simple element is optional and takes the next unbcount slot only when
            // DataUtil.isNotEmpty accepts it, so later elements move forward when earlier ones are
            // skipped.
            if (DataUtil.isNotEmpty(settings.edifactEnvelop.unb.e0026_07)) {
                unbcount++;
                XmlElement e0026_07 = new XmlElement();
                e0026_07.idepth = 3;
                e0026_07.iPositionSeqInGroup = unbcount;
                e0026_07.iRealPositionInSegment = unbcount;
                e0026_07.tag = "E0026_07";
                e0026_07.val = settings.edifactEnvelop.unb.e0026_07;
                e0026_07.fatherInstance = unb;
                unb.list.add(e0026_07);
            }

            if (DataUtil.isNotEmpty(settings.edifactEnvelop.unb.e0029_08)) {

                unbcount++;
                XmlElement e0029_08 = new XmlElement();
                e0029_08.idepth = 3;
                e0029_08.iPositionSeqInGroup = unbcount;
                e0029_08.iRealPositionInSegment = unbcount;
                e0029_08.tag = "E0029_08";
                e0029_08.val = settings.edifactEnvelop.unb.e0029_08;
                e0029_08.fatherInstance = unb;
                unb.list.add(e0029_08);
            }

            if (DataUtil.isNotEmpty(settings.edifactEnvelop.unb.e0031_09)) {
                unbcount++;
                XmlElement e0031_09 = new XmlElement();
                e0031_09.idepth = 3;
                e0031_09.iPositionSeqInGroup = unbcount;
                e0031_09.iRealPositionInSegment = unbcount;
                e0031_09.tag = "E0031_09";
                e0031_09.val = settings.edifactEnvelop.unb.e0031_09;
                e0031_09.fatherInstance = unb;
                unb.list.add(e0031_09);
            }

            if (DataUtil.isNotEmpty(settings.edifactEnvelop.unb.e0032_10)) {
                unbcount++;
                XmlElement e0032_10 = new XmlElement();
                e0032_10.idepth = 3;
                e0032_10.iPositionSeqInGroup = unbcount;
                e0032_10.iRealPositionInSegment = unbcount;
                e0032_10.tag = "E0032_10";
                e0032_10.val = settings.edifactEnvelop.unb.e0032_10;
                e0032_10.fatherInstance = unb;
                unb.list.add(e0032_10);
            }

            if (DataUtil.isNotEmpty(settings.edifactEnvelop.unb.e0035_11)) {

                unbcount++;
                XmlElement e0035_11 = new XmlElement();
                e0035_11.idepth = 3;
                e0035_11.iPositionSeqInGroup = unbcount;
                e0035_11.iRealPositionInSegment = unbcount;
                e0035_11.tag = "E0035_11";
                e0035_11.val = settings.edifactEnvelop.unb.e0035_11;
                e0035_11.fatherInstance = unb;
                unb.list.add(e0035_11);
            }
        }
        // Without a UNB block pos is 0 and nothing moves. Each child's own list is iterated
        // directly, so it must be non-null.
        for (XmlElement _xe1 : xe.list) {
            _xe1.iPositionSeqInGroup = _xe1.iPositionSeqInGroup + pos;
            _xe1.iRealPositionInSegment = _xe1.iRealPositionInSegment + pos;

            // Only grandchildren of xe are searched for UNH and UNT, so message headers are filled
            // only when they sit inside a top-level segment rather than directly under xe.
            for (XmlElement _subEle : _xe1.list) {
                if (_subEle.tag != null && _subEle.tag.equals("UNH")) {
                    // UNH is filled by position: component 0 takes the message reference and
                    // entries 0 to 3 of child 1 take the S009_02 values in order. The size check
                    // covers only the outer list, so child 1's list needs four entries for these
                    // get calls, and settings.edifactEnvelop.unh must be set whenever a UNH is
                    // present.
                    if (_subEle.list != null && _subEle.list.size() >= 2) {
                        _subEle.list.get(0).val = settings.edifactEnvelop.unh.E0062_01;
                        if (_subEle.list.get(1) != null && _subEle.list.get(1).list != null
                                && _subEle.list.get(1).list.get(0) != null) {
                            _subEle.list.get(1).list.get(0).val = settings.edifactEnvelop.unh.S009_02.E0065_01;
                        }
                        if (_subEle.list.get(1) != null && _subEle.list.get(1).list != null
                                && _subEle.list.get(1).list.get(1) != null) {
                            _subEle.list.get(1).list.get(1).val = settings.edifactEnvelop.unh.S009_02.E0052_02;
                        }
                        if (_subEle.list.get(1) != null && _subEle.list.get(1).list != null
                                && _subEle.list.get(1).list.get(2) != null) {
                            _subEle.list.get(1).list.get(2).val = settings.edifactEnvelop.unh.S009_02.E0054_03;
                        }
                        if (_subEle.list.get(1) != null && _subEle.list.get(1).list != null
                                && _subEle.list.get(1).list.get(3) != null) {
                            _subEle.list.get(1).list.get(3).val = settings.edifactEnvelop.unh.S009_02.E0051_04;
                        }
                    }
                }

                if (_subEle.tag != null && _subEle.tag.equals("UNT")) {
                    if (_subEle.list != null && _subEle.list.size() >= 2) {
                        // Only a placeholder of 0 is written here; the flag and the UNH/UNT tag
                        // pair mark this field for a segment count over the span from UNH to UNT.
                        _subEle.list.get(0).val = "0";
                        _subEle.list.get(0).autoFillEDISegmentCountIsUpdateField = true;
                        _subEle.list.get(0).autoFillEDISegmentCountStartTag = "UNH";
                        _subEle.list.get(0).autoFillEDISegmentCountEndTag = "UNT";

                        // A missing unt block yields an empty reference instead of an exception.
                        _subEle.list.get(1).val = settings.edifactEnvelop.unt == null ? "" : settings.edifactEnvelop.unt.E0062_02;
                    }
                }
            }
        }

        // UNB is inserted only after the shift loop, so it keeps position 1 and is not moved by
        // pos itself.
        if (settings.edifactEnvelop.unb != null) {
            unb.fatherInstance = xe;
            xe.list.add(0, unb);
        }

        if (settings.edifactEnvelop.unz != null) {
            unz.list = new ArrayList<XmlElement>();
            unz.uifTagName = "UNZ";
            unz.tagXMLNodeName = "UNZ";
            unz.tag = "UNZ";
            unz.idepth = 2;
            // Size is read after UNB was inserted, so UNZ comes right after the last segment:
            // three original children plus UNB give size 4 and UNZ position 5.
            unz.iPositionSeqInGroup = xe.list.size() + 1;
            unz.iRealPositionInSegment = xe.list.size() + 1;

            XmlElement unz01 = new XmlElement();
            unz01.idepth = 3;
            unz01.iPositionSeqInGroup = 1;
            unz01.iRealPositionInSegment = 1;
            unz01.tag = "E0036_01";
            unz01.val = settings.edifactEnvelop.unz.E0036_01;
            unz01.fatherInstance = unz;
            unz.list.add(unz01);

            XmlElement unz02 = new XmlElement();
            unz02.idepth = 3;
            unz02.iPositionSeqInGroup = 2;
            unz02.iRealPositionInSegment = 2;
            unz02.tag = "E0020_02";
            unz02.val = settings.edifactEnvelop.unz.E0020_02;
            unz02.fatherInstance = unz;
            unz.list.add(unz02);

            unz.fatherInstance = xe;
            xe.list.add(unz);
        }
    }

    private void handleX12Header(XmlElement xe, BelugaDefinitionJsonSettings settings) throws Exception {

        // Counts ISA or GS segments found in the scan; each increment is followed by a throw, so
        // the count is 0 whenever control reaches the renumbering below.
        int prevISAGSCount = 0;
        Iterator<XmlElement> iter = xe.list
                .listIterator();

        while (iter.hasNext()) {
            XmlElement _xe = iter.next();

            if (_xe == null) {
                continue;
            }

            // Any interchange or group envelope segment already present ends the call. iter.remove
            // runs first, so xe.list has already lost that segment when the ValidationException
            // reaches the caller. Null children are skipped, but all other children need a
            // non-null tag.
            if (_xe.tag.equals("ISA") || _xe.tag.equals("GS")) {
                iter.remove();
                prevISAGSCount += 1;
                throw new ValidationException("Find unexpected ISA/GS segment, please remove it and use BelugaOcean for EDI header handling. ");
            }

            if (_xe.tag.equals("IEA") || _xe.tag.equals("GE")) {
                iter.remove();
                throw new ValidationException("Find unexpected GE/IEA segment, please remove it and use BelugaOcean for EDI header handling. ");
            }

        }

        // Shared timestamp for every ISA and GS field formatted below.
        Date date = new Date();

        XmlElement isa = new XmlElement();
        XmlElement gs = new XmlElement();
        XmlElement ge = new XmlElement();
        XmlElement iea = new XmlElement();

        isa.list = new ArrayList<XmlElement>();
        isa.idepth = 2;
        // ISA and GS take the fixed positions 1 and 2 because they are inserted ahead of all
        // existing segments at the end of the method.
        isa.iPositionSeqInGroup = 1;
        isa.iRealPositionInSegment = 1;
        isa.uifTagName = "ISA";
        isa.tagXMLNodeName = "ISA";
        isa.tag = "ISA";

        int isacount = 0;
        // Field names come from BelugaDefinitionJsonSettings.fieldsISA and are read by reflection.
        // getField sees only public fields, so a listed name without a matching public field
        // throws NoSuchFieldException out of this method, and a null field value fails on
        // toString. The list order sets the element positions 1, 2, 3 and so on.
        for (String fieldName : BelugaDefinitionJsonSettings.fieldsISA) {
            XmlElement isaField = new XmlElement();
            isaField.idepth = 3;

            isacount++;
            isaField.iPositionSeqInGroup = isacount;
            isaField.iRealPositionInSegment = isacount;

            isaField.tag = fieldName;

            Field field = settings.x12Envelop.isa.getClass().getField(fieldName);
            String value = field.get(settings.x12Envelop.isa).toString();
            value = getFormatValue(value, date);
            isaField.val = value;
            isaField.fatherInstance = isa;
            isa.list.add(isaField);
        }
        isa.fatherInstance = xe;

        gs.list = new ArrayList<XmlElement>();
        gs.uifTagName = "GS";
        gs.tagXMLNodeName = "GS";
        gs.tag = "GS";
        gs.idepth = 2;
        gs.iPositionSeqInGroup = 2;
        gs.iRealPositionInSegment = 2;

        int gscount = 0;
        // GS follows the same reflective pattern with fieldsGS, and every value also passes
        // through getFormatValue.
        for (String fieldName : BelugaDefinitionJsonSettings.fieldsGS) {
            XmlElement gsField = new XmlElement();
            gsField.idepth = 3;

            gscount++;
            gsField.iPositionSeqInGroup = gscount;
            gsField.iRealPositionInSegment = gscount;

            gsField.tag = fieldName;

            Field field = settings.x12Envelop.gs.getClass().getField(fieldName);
            String value = field.get(settings.x12Envelop.gs).toString();
            value = getFormatValue(value, date);
            gsField.val = value;
            gsField.fatherInstance = gs;
            gs.list.add(gsField);
        }
        gs.fatherInstance = xe;

        ge.list = new ArrayList<XmlElement>();
        ge.uifTagName = "GE";
        ge.tagXMLNodeName = "GE";
        ge.tag = "GE";
        ge.idepth = 2;
        // Computed before ISA and GS are added: with n existing segments shifted to 3..n+2, GE
        // lands at n+3 (5 for two segments) and IEA at n+4.
        ge.iPositionSeqInGroup = 3 + xe.list.size();
        ge.iRealPositionInSegment = 3 + xe.list.size();

        XmlElement ge01 = new XmlElement();
        ge01.idepth = 3;
        ge01.iPositionSeqInGroup = 1;
        ge01.iRealPositionInSegment = 1;
        ge01.tag = "E97_01";
        // GE and IEA values are copied as given, without macro replacement.
        ge01.val = settings.x12Envelop.ge.E97_01;
        ge01.fatherInstance = ge;
        ge.list.add(ge01);

        XmlElement ge02 = new XmlElement();
        ge02.idepth = 3;
        ge02.iPositionSeqInGroup = 2;
        ge02.iRealPositionInSegment = 2;
        ge02.tag = "E28_02";
        ge02.val = settings.x12Envelop.ge.E28_02;
        ge02.fatherInstance = ge;
        ge.list.add(ge02);

        iea.list = new ArrayList<XmlElement>();
        iea.uifTagName = "IEA";
        iea.tagXMLNodeName = "IEA";
        iea.tag = "IEA";
        iea.idepth = 2;
        iea.iPositionSeqInGroup = 4 + xe.list.size();
        iea.iRealPositionInSegment = 4 + xe.list.size();

        XmlElement iea01 = new XmlElement();
        iea01.idepth = 3;
        iea01.iPositionSeqInGroup = 1;
        iea01.iRealPositionInSegment = 1;
        iea01.tag = "I16_01";
        iea01.val = settings.x12Envelop.iea.I16_01;
        iea01.fatherInstance = iea;
        iea.list.add(iea01);

        XmlElement iea02 = new XmlElement();
        iea02.idepth = 3;
        iea02.iPositionSeqInGroup = 2;
        iea02.iRealPositionInSegment = 2;
        iea02.tag = "I12_02";
        iea02.val = settings.x12Envelop.iea.I12_02;
        iea02.fatherInstance = iea;
        iea.list.add(iea02);

        iea.fatherInstance = xe;

        // With prevISAGSCount at 0, each segment moves up by two, so one at position 1 goes to 3,
        // behind ISA at 1 and GS at 2.
        if (prevISAGSCount != 2) {
            for (XmlElement _xe : xe.list) {
                // shift existing segments to make room for ISA and GS
                _xe.iPositionSeqInGroup = _xe.iPositionSeqInGroup + 2 - prevISAGSCount;
                _xe.iRealPositionInSegment = _xe.iRealPositionInSegment + 2 - prevISAGSCount;

                // As in the EDIFACT path, ST and SE are looked for one level below each top-level
                // segment, and every top-level segment needs a non-null list for this loop.
                for (XmlElement _subEle : _xe.list) {
                    if (_subEle.tag != null && _subEle.tag.equals("ST")) {
                        if (_subEle.list != null && _subEle.list.size() >= 2) {
                            // ST's first two elements take the values from settings.x12Envelop.st,
                            // which must be set whenever an ST with at least two elements is
                            // present.
                            _subEle.list.get(0).val = settings.x12Envelop.st.E143_01;
                            _subEle.list.get(1).val = settings.x12Envelop.st.E329_02;
                        }
                    }

                    if (_subEle.tag != null && _subEle.tag.equals("SE")) {
                        if (_subEle.list != null && _subEle.list.size() >= 2) {
                            // Placeholder 0, with the flag and the ST/SE tag pair naming the span
                            // whose segments are counted into this field.
                            _subEle.list.get(0).val = "0";
                            _subEle.list.get(0).autoFillEDISegmentCountIsUpdateField = true;
                            _subEle.list.get(0).autoFillEDISegmentCountStartTag = "ST";
                            _subEle.list.get(0).autoFillEDISegmentCountEndTag = "SE";

                            _subEle.list.get(1).val = settings.x12Envelop.se.E329_02;
                        }
                    }
                }
            }
        }

        // Inserting GS and then ISA at index 0 leaves ISA first and GS second; GE and IEA are then
        // appended after the last segment.
        xe.list.add(0, gs);
        xe.list.add(0, isa);
        xe.list.add(ge);
        xe.list.add(iea);
    }

    private String getFormatValue(String value, Date date) {
        // Null or empty input maps to an empty string, so envelope fields never come out of here
        // as null.
        if (value == null || value.length() == 0) {
            return "";
        }

        String ret = value;

        // Macros are looked for only when the value contains a '%'. The chain is else-if, so only
        // the first macro found, in the order YYYYMMDD, YYMMDD, HHMM, is replaced (every
        // occurrence of it), and any other macro in the same value stays as plain text.
        if (ret.contains("%")) {
            if (ret.contains(EDIMacros.DATE_YYYYMMDD)) {
                ret = ret.replace(EDIMacros.DATE_YYYYMMDD, sdfyyyyMMdd.format(date));
            } else if (ret.contains(EDIMacros.DATE_YYMMDD)) {
                ret = ret.replace(EDIMacros.DATE_YYMMDD, sdfyyMMdd.format(date));
            } else if (ret.contains(EDIMacros.DATE_HHMM)) {
                ret = ret.replace(EDIMacros.DATE_HHMM, sdfHHmm.format(date));
            }
        }

        return ret;
    }

    /**
     * Per-instance formatters made with the pattern-only constructor, so they use the JVM default
     * time zone and locale; HHmm gives a 24-hour time such as 1405.
     */
    SimpleDateFormat sdfHHmm = new SimpleDateFormat("HHmm");
    SimpleDateFormat sdfyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat sdfyyMMdd = new SimpleDateFormat("yyMMdd");

}
