// Page script of SyncShow.html and XSyncShow.html. The Java views call soundbutton.* and
// syncshow.juzi.play(n) through loadUrl("javascript:..."); a paragraph's sound button reports its
// id ("sound_button_<paragraph>") to the "ExplainJS" interface when one is attached; a daodu number
// opens its note and reports "daodu://index=<n>", which the views intercept.
var soundbutton = {
    buttons: function () {
        return document.getElementsByClassName('sound_button');
    },
    showAllSoundButton: function () {
        var b = this.buttons();
        for (var i = 0; i < b.length; i++) b[i].style.display = 'inline';
    },
    hideAllSoundButton: function () {
        var b = this.buttons();
        for (var i = 0; i < b.length; i++) b[i].style.display = 'none';
    },
    resetSoundButton: function () {
        var b = this.buttons();
        for (var i = 0; i < b.length; i++) b[i].src = 'images/sound.png';
    },
    click: function (button) {
        this.resetSoundButton();
        button.src = 'images/sound_playing.png';
        if (window.ExplainJS) window.ExplainJS.onSoundButtonClick(button.id);
    }
};

var syncshow = {
    juzi: {
        current: -1,
        play: function (index) {
            var old = document.getElementById('juzi_' + this.current);
            if (old) old.className = '';
            var el = document.getElementById('juzi_' + index);
            if (el) {
                el.className = 'juzi_on';
                el.scrollIntoView(false);
            }
            this.current = index;
        }
    }
};

function show_daodu(id) {
    var div = document.getElementById(id + '_div');
    var show = div && div.style.display == 'none';
    var parts = ['_div', '_arrow', '_content'];
    for (var i = 0; i < parts.length; i++) {
        var el = document.getElementById(id + parts[i]);
        if (el) el.style.display = show ? 'block' : 'none';
    }
    if (show) window.location.href = 'daodu://index=' + id.substring('daodu_'.length);
}
