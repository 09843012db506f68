/*
 * Built in layers of chained constructors: the nine-argument one sets identity and the three
 * attendance flags. Each longer form calls a shorter one and then adds its own group of fields:
 * profile text, then contact data, then behaviour flags with the date, then the extra flags.
 * Fields that a constructor does not set keep Java defaults, so strings are null and flags are
 * false, and callers must know which constructor built an instance before they read a field.
 * Justified absence is not a field of its own; isJustified derives it from two flags.
 */
package app.school.data.model;

/**
 * One ESTUDIANTES row, optionally joined with one ASISTENCIAS row (date and flags). The screens
 * read the same value under several names; each group of getters below reads one field.
 */
public class Student {

    private int id;
    private int listId;
    private String name;
    private String birthday;
    private String secondName;
    private String gender;
    private String imagePath;
    private String comment;
    private String socialVulnerability;
    private String economicVulnerability;
    private String conditions;
    private String email;
    private String phone;
    private String date;
    private boolean present, late, absent;
    private boolean notWorking, badBehaviour, disrespect, noHomework, noBook, noUniform, leftClassroom;
    private boolean valuableParticipation, summons, extraPoint, goodWork, bullying, suspended, noTools;

    /**
     * Base constructor that every other constructor reaches through this(...).
     */
    public Student(int id, int listId, String name, String birthday, String secondName, String gender,
                   boolean present, boolean late, boolean absent) {
        this.id = id;
        this.listId = listId;
        this.name = name;
        this.birthday = birthday;
        this.secondName = secondName;
        this.gender = gender;
        this.present = present;
        this.late = late;
        this.absent = absent;
    }

    /**
     * Adds profile text; email, phone, date and every behaviour flag stay null or false.
     */
    public Student(int id, int listId, String name, String birthday, String secondName, String gender,
                   String imagePath, String comment, String socialVulnerability, String economicVulnerability,
                   String conditions, boolean present, boolean late, boolean absent) {
        this(id, listId, name, birthday, secondName, gender, present, late, absent);
        this.imagePath = imagePath;
        this.comment = comment;
        this.socialVulnerability = socialVulnerability;
        this.economicVulnerability = economicVulnerability;
        this.conditions = conditions;
    }

    /**
     * Profile form plus email and phone; date and the behaviour flags stay unset.
     */
    public Student(int id, int listId, String name, String birthday, String secondName, String gender,
                   String imagePath, String comment, String socialVulnerability, String economicVulnerability,
                   String conditions, String email, String phone, boolean present, boolean late, boolean absent) {
        this(id, listId, name, birthday, secondName, gender, imagePath, comment, socialVulnerability,
                economicVulnerability, conditions, present, late, absent);
        this.email = email;
        this.phone = phone;
    }

    /**
     * Attendance-row form: profile and contact fields stay null, and only the seven conduct flags
     * plus the date are added.
     */
    public Student(int id, int listId, String name, String birthday, String secondName, String gender,
                   boolean present, boolean late, boolean absent, boolean notWorking, boolean badBehaviour,
                   boolean disrespect, boolean noHomework, boolean noBook, boolean noUniform,
                   boolean leftClassroom, String date) {
        this(id, listId, name, birthday, secondName, gender, present, late, absent);
        this.notWorking = notWorking;
        this.badBehaviour = badBehaviour;
        this.disrespect = disrespect;
        this.noHomework = noHomework;
        this.noBook = noBook;
        this.noUniform = noUniform;
        this.leftClassroom = leftClassroom;
        this.date = date;
    }

    /**
     * Extends the attendance-row form with the seven extra flags, so it is the only constructor
     * that sets every boolean.
     */
    public Student(int id, int listId, String name, String birthday, String secondName, String gender,
                   boolean present, boolean late, boolean absent, boolean notWorking, boolean badBehaviour,
                   boolean disrespect, boolean noHomework, boolean noBook, boolean noUniform,
                   boolean leftClassroom, String date, boolean valuableParticipation, boolean summons,
                   boolean extraPoint, boolean goodWork, boolean bullying, boolean suspended, boolean noTools) {
        this(id, listId, name, birthday, secondName, gender, present, late, absent, notWorking, badBehaviour,
                disrespect, noHomework, noBook, noUniform, leftClassroom, date);
        this.valuableParticipation = valuableParticipation;
        this.summons = summons;
        this.extraPoint = extraPoint;
        this.goodWork = goodWork;
        this.bullying = bullying;
        this.suspended = suspended;
        this.noTools = noTools;
    }

    // Student _id
    public int getId() { return id; }
    /**
     * getStudentId, getIndex and getGroupId all return the student _id, not the list id; getListId
     * is the only getter for _LISTA_ID.
     */
    public int getStudentId() { return id; }
    public int getIndex() { return id; }
    public int getGroupId() { return id; }

    // _LISTA_ID
    public int getListId() { return listId; }

    // _STUDENT_NAME
    public String getName() { return name; }
    /**
     * All four of these getters return the name field, including getMatricula.
     */
    public String getStudentName() { return name; }
    public String getFirstName() { return name; }
    public String getMatricula() { return name; }

    // _EDAD (birth date text)
    public String getBirthday() { return birthday; }
    /**
     * Returns the birthday text, the same value as getBirthday.
     */
    public String getApellidos() { return birthday; }

    // _STUDENT_SECOND_NAME
    public String getSecondName() { return secondName; }
    /**
     * Each of these getters returns secondName, the field used for ordering students by second
     * name.
     */
    public String getStudentSecondName() { return secondName; }
    public String getLastName() { return secondName; }
    public String getNombres() { return secondName; }

    // _GENERO
    public String getGender() { return gender; }
    /**
     * Returns the gender value.
     */
    public String getStatus() { return gender; }

    /**
     * These profile getters return null unless the 14- or 16-argument constructor built the
     * instance.
     */
    public String getImagePath() { return imagePath; }
    public String getComment() { return comment; }
    public String getSocialVulnerability() { return socialVulnerability; }
    public String getEconomicVulnerability() { return economicVulnerability; }
    public String getConditions() { return conditions; }
    /**
     * Email and phone are set only by the 16-argument constructor.
     */
    public String getEmail() { return email; }
    public String getPhone() { return phone; }

    // _DATE of the attendance row
    public String getDate() { return date; }
    /**
     * Returns the attendance date, which is null unless one of the two attendance-row constructors
     * set it.
     */
    public String getKey() { return date; }

    /**
     * isPresent, isAsistencia and isOptionA all read the present flag.
     */
    public boolean isPresent() { return present; }
    public boolean isAsistencia() { return present; }
    public boolean isOptionA() { return present; }

    /**
     * A justified absence also sets late, so this returns true for it; check isJustified first
     * when late arrivals are counted on their own.
     */
    public boolean isLate() { return late; }
    public boolean isIngresado() { return late; }
    public boolean isTardy() { return late; }

    /**
     * Also true for a justified absence, since that case sets absent together with late.
     */
    public boolean isAbsent() { return absent; }
    public boolean isActivo() { return absent; }
    public boolean isExcused() { return absent; }

    // A justified absence is stored as late and absent together.
    public boolean isJustified() { return late && absent; }

    /**
     * The conduct flags from here to isSalioSinPermiso are false unless an attendance-row
     * constructor set them.
     */
    public boolean isNotWorking() { return notWorking; }
    public boolean isNoTrabaja() { return notWorking; }

    public boolean hasBadBehaviour() { return badBehaviour; }
    public boolean isMalaConducta() { return badBehaviour; }

    public boolean hasDisrespect() { return disrespect; }
    public boolean isFaltaDeRespeto() { return disrespect; }
    public boolean isDisrespectful() { return disrespect; }

    public boolean hasNoHomework() { return noHomework; }
    public boolean isSinTarea() { return noHomework; }
    public boolean isHomeworkMissing() { return noHomework; }

    public boolean hasNoBook() { return noBook; }
    public boolean isSinLibro() { return noBook; }
    public boolean isBookMissing() { return noBook; }

    public boolean hasNoUniform() { return noUniform; }
    public boolean isSinUniforme() { return noUniform; }
    public boolean isUniformMissing() { return noUniform; }

    public boolean hasLeftClassroom() { return leftClassroom; }
    public boolean isSalioSinPermiso() { return leftClassroom; }

    /**
     * The flags from here to the end are set only by the longest constructor and are false
     * otherwise.
     */
    public boolean hasValuableParticipation() { return valuableParticipation; }
    public boolean isParticipacionValiosa() { return valuableParticipation; }

    public boolean hasSummons() { return summons; }
    public boolean isCitatorio() { return summons; }

    public boolean hasExtraPoint() { return extraPoint; }
    public boolean isPuntoExtra() { return extraPoint; }

    public boolean hasGoodWork() { return goodWork; }
    public boolean isBuenTrabajo() { return goodWork; }

    public boolean hasBullying() { return bullying; }
    public boolean isBullying() { return bullying; }

    public boolean isSuspended() { return suspended; }
    public boolean isSuspension() { return suspended; }

    public boolean hasNoTools() { return noTools; }
    public boolean isSinHerramientas() { return noTools; }
    public boolean isToolsMissing() { return noTools; }
}
