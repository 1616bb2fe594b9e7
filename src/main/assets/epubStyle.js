// Page script for each epub section: content size, paging, colours, media and link/image taps.
function getPageWidth() {
    return Math.max(document.documentElement.scrollWidth, document.body.scrollWidth);
}

function getPageHeight() {
    return Math.max(document.documentElement.scrollHeight, document.body.scrollHeight);
}

function gotoPage(n, pageWidth) {
    window.scrollTo((n - 1) * pageWidth, 0);
    return n;
}

function gotoPageV(n, pageHeight) {
    window.scrollTo(0, (n - 1) * pageHeight);
    return n;
}

function scrollToAnchor(id, pageWidth) {
    var el = document.getElementById(id);
    if (!el) {
        return 0;
    }
    var page = Math.floor((el.getBoundingClientRect().left + window.scrollX) / pageWidth) + 1;
    return gotoPage(page, pageWidth);
}

function setBackground(color) {
    document.body.style.background = color;
}

function setFontColor(color) {
    document.body.style.color = color;
}

function eachMedia(fn) {
    var list = document.querySelectorAll('audio, video');
    for (var i = 0; i < list.length; i++) {
        fn(list[i]);
    }
}

function pauseAudio() {
    eachMedia(function (m) { m.pause(); });
}

function playAudio() {
    eachMedia(function (m) { m.play(); });
}

function stopAudio() {
    eachMedia(function (m) { m.pause(); m.currentTime = 0; });
}

window.addEventListener('load', function () {
    document.addEventListener('click', function (e) {
        if (typeof EpubBridge === 'undefined') {
            return;
        }
        for (var el = e.target; el && el.nodeType === 1; el = el.parentNode) {
            var tag = el.localName.toLowerCase();
            if (tag === 'img' || tag === 'image') {
                // Only the sources the reader can show large: http, or inline JPEG data.
                var src = el.getAttribute('src') || el.getAttribute('href') || el.getAttribute('xlink:href') || '';
                if (src.indexOf('http') >= 0 || src.indexOf('data:image/jpeg;base64,') >= 0) {
                    EpubBridge.onImage(src);
                }
                return;
            }
            if (tag === 'a' && el.getAttribute('href')) {
                e.preventDefault();
                EpubBridge.onLink(el.getAttribute('href'));
                return;
            }
        }
    });
});
