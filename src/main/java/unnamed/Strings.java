/*
 * Holds the program's user-interface text as one fixed table read by index, plus small icons cut
 * from one sprite sheet. Screens call getText with a numeric id, for example 22 for the cancel
 * label and 53 for the wait message, so callers depend on the order of the table. loadIcons is a
 * separate step and must run before any icon field is read, since those fields start as null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Strings {
    /**
     * The index is the id, and the comment before each entry gives it. Several ids hold null. Some
     * texts repeat under different ids, such as 85 and 120, or 82 and 97, so callers keep distinct
     * ids even for identical text. Some entries begin or end with a quote mark or a space rather
     * than forming a full sentence, such as 99, 100 and 144. A \n inside an entry marks a line
     * break within the text.
     */
    private static final String[] texts = {
        /*   0 */ "Balas",
        /*   1 */ "Ganti room",
        /*   2 */ "' Photo di kirim padamu.\nPerlihatkan?",
        /*   3 */ "Sedang memuat room...",
        /*   4 */ "Salah file!",
        /*   5 */ "Nama nik ini telah ada!",
        /*   6 */ "Pilih nama nik dan sandi, tekan sambung untuk registrasi",
        /*   7 */ "Ketik pesan:",
        /*   8 */ "Kirim suara",
        /*   9 */ "Kontrol perekam",
        /*  10 */ "\"",
        /*  11 */ "Diterima",
        /*  12 */ "Apr",
        /*  13 */ "Aug",
        /*  14 */ "Salah tanggal!",
        /*  15 */ "Salah tahun!",
        /*  16 */ "Black",
        /*  17 */ "Blue",
        /*  18 */ "Brown",
        /*  19 */ "Rekam suara",
        /*  20 */ "Rekam kembali",
        /*  21 */ "Tidak bisa memuat file",
        /*  22 */ "Batal",
        /*  23 */ "Selesai",
        /*  24 */ "Pengambilan...",
        /*  25 */ "Ganti",
        /*  26 */ "Pengguna",
        /*  27 */ "Foto",
        /*  28 */ "Sambung",
        /*  29 */ "Koneksi tertutup",
        /*  30 */ "Koneksi hilang",
        /*  31 */ "Main",
        /*  32 */ "Konversi...",
        /*  33 */ "Membuat",
        /*  34 */ "Pesan suara belum dimuat.\nMuat?",
        /*  35 */ "Des",
        /*  36 */ "Rekam",
        /*  37 */ "koneksi diputuskan...",
        /*  38 */ "Lain-lain",
        /*  39 */ "Memuat...",
        /*  40 */ "Latar belakang chat",
        /*  41 */ "Ubah profil",
        /*  42 */ "Profil kamu",
        /*  43 */ "Rusak #",
        /*  44 */ "Ukuran huruf",
        /*  45 */ "Perlihatkan jam",
        /*  46 */ "Feb",
        /*  47 */ "Green",
        /*  48 */ "Grey",
        /*  49 */ "Gambar tidak dimuat\nMuat?",
        /*  50 */ "Jan",
        /*  51 */ "Jul",
        /*  52 */ "Jun",
        /*  53 */ "Sedang memuat.\nTunggu yaa...",
        /*  54 */ "Sedang memuat photo...\nTunggu yaa...",
        /*  55 */ "Buka",
        /*  56 */ "Masuk/Keluar pesan",
        /*  57 */ "Masukan nama nik!",
        /*  58 */ "Keluar",
        /*  59 */ "Magenta",
        /*  60 */ "Foto baru",
        /*  61 */ "Mar",
        /*  62 */ "Mei",
        /*  63 */ "Foto-foto saya",
        /*  64 */ "Portal Chat",
        /*  65 */ "Tidak support",
        /*  66 */ "Nov",
        /*  67 */ "Okt",
        /*  68 */ "Orange",
        /*  69 */ "Masukan kata kunci!",
        /*  70 */ "Pribadi",
        /*  71 */ "Penilaian:",
        /*  72 */ "Purple",
        /*  73 */ "OK",
        /*  74 */ "Baca surat pribadi",
        /*  75 */ "Foto-foto kamu",
        /*  76 */ "<b>Indowaychat</b><br>Selamat datang di IndowayChat!<br>Download skin awc gratis dan software buat hp di www.site-one.example.<br>Download MP3 gratis dan lirik lagu di www.site-two.example.<br>Kalau kamu punya masalah dengan Indowaychat hubungi kami di www.site-one.example atau www.site-two.example.",
        /*  77 */ "Anti penilaian:",
        /*  78 */ "Menggulung baris-baris",
        /*  79 */ "Sedang memuat avatar...",
        /*  80 */ "Red",
        /*  81 */ "Ingat sandi",
        /*  82 */ "Memperbaharui.\nTunggu yaa...",
        /*  83 */ "perlihatkan",
        /*  84 */ "Pilih room",
        /*  85 */ "Kirim",
        /*  86 */ "Kirim Foto",
        /*  87 */ "Kirim surat pribadi",
        /*  88 */ "Surat pribadi",
        /*  89 */ "Foto pribadi",
        /*  90 */ "Sep",
        /*  91 */ "ikon",
        /*  92 */ "Profil",
        /*  93 */ "T9 dengan nama nik",
        /*  94 */ null,
        /*  95 */ null,
        /*  96 */ null,
        /*  97 */ "Memperbaharui.\nTunggu yaa...",
        /*  98 */ null,
        /*  99 */ "Pengguna '",
        /* 100 */ "' tidak bisa mendengarkan pesan suara kamu",
        /* 101 */ "' pesan suara di kirim.\nMainkan?",
        /* 102 */ "Tidak ada foto",
        /* 103 */ "Tidak ada pengguna.\nRegister baru?",
        /* 104 */ "Pilih pengguna!",
        /* 105 */ "Foto-foto",
        /* 106 */ null,
        /* 107 */ null,
        /* 108 */ null,
        /* 109 */ "Lihat profil",
        /* 110 */ "Lihat foto-foto",
        /* 111 */ "Sedang disambungkan.\nTunggu yaa...",
        /* 112 */ null,
        /* 113 */ "Yellow",
        /* 114 */ null,
        /* 115 */ "Baca surat pribadi!",
        /* 116 */ "Pengambilan tidak support",
        /* 117 */ null,
        /* 118 */ "Kembali",
        /* 119 */ "Hapus",
        /* 120 */ "Kirim",
        /* 121 */ "Pilihan",
        /* 122 */ "Pilih",
        /* 123 */ "Tutup",
        /* 124 */ "Hapus",
        /* 125 */ "Simpan",
        /* 126 */ "Lihat",
        /* 127 */ "Nama nik:",
        /* 128 */ "Nama:",
        /* 129 */ "Nama jelas:",
        /* 130 */ "Tengah:",
        /* 131 */ "Tanggal lahir",
        /* 132 */ "ICQ:",
        /* 133 */ "Email:",
        /* 134 */ "Telepon:",
        /* 135 */ "Pakai",
        /* 136 */ "Pesan:",
        /* 137 */ "Kepada:",
        /* 138 */ "Warna kamu:",
        /* 139 */ "Sandi:",
        /* 140 */ "Pengguna baru",
        /* 141 */ "Dolphinwaychat by Sample Team",
        /* 142 */ null,
        /* 143 */ null,
        /* 144 */ " pergi",
        /* 145 */ " datang",
        /* 146 */ "Jenis Kelamin:",
        /* 147 */ "Cowok",
        /* 148 */ "Cewek",
        /* 149 */ "Pilih jenis kelaminmu!",
        /* 150 */ "Undang Teman",
        /* 151 */ "Mengirim.",
        /* 152 */ "Rusak",
        /* 153 */ "No. Telp Teman",
        /* 154 */ "Undangan:",
        /* 155 */ "Kamu perlu mengetik no. telepon!",
        /* 156 */ "IndowayChat - tempat chat gratis buat kamu! Download di www.site-one.example atau di www.site-two.example!",
        /* 157 */ "Kota:",
        /* 158 */ "Negara:"
    };
    /**
     * Each of these is null until loadIcons has run.
     */
    public static Image iconFirst = null;
    public static Image iconSecond = null;
    public static Image iconThird = null;
    public static Image iconFourth = null;
    public static Image iconFifth = null;

    /**
     * Returns the entry directly: ids 94 to 96 and the other null slots give null, and an id below
     * 0 or above 158 throws ArrayIndexOutOfBoundsException.
     */
    public static String getText(int id) {
        return texts[id];
    }

    /**
     * Cuts six pieces from one sheet, all from its top row at y 0. The first five sit edge to
     * edge, each x being the previous x plus the previous width: 0, then 0x12 = 18, then 18 + 18 =
     * 36, then 36 + 17 = 53, then 71.
     */
    public static void loadIcons() {
        Image chat = ImageUtil.loadImage("/img/ip.png");
        // The first two pieces are 18 wide and 17 tall.
        iconFirst = ImageUtil.cropImage(chat, 0, 0, 0x12, 0x11);
        iconSecond = ImageUtil.cropImage(chat, 0x12, 0, 0x12, 0x11);
        // The third piece from the left goes to iconFifth and the fifth to iconThird, so the field
        // names do not follow sheet order.
        iconFifth = ImageUtil.cropImage(chat, 0x24, 0, 0x11, 0x11);
        iconFourth = ImageUtil.cropImage(chat, 0x35, 0, 0x12, 0x11);
        // This piece is 18 pixels tall, one more than the pieces before it.
        iconThird = ImageUtil.cropImage(chat, 0x47, 0, 0x12, 0x12);
        // The sixth piece, 17 by 16, starts at x 90, one pixel past the end of the piece before
        // it, and is stored on IconHolder rather than here.
        IconHolder.extraIcon = ImageUtil.cropImage(chat, 0x5a, 0, 0x11, 0x10);
    }
}
